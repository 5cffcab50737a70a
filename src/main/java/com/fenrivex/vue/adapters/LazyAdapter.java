/*
 * Adapts the activity's shared news list to list rows and inflates a fresh view on every call,
 * ignoring convertView. A row whose item is the sentinel, matched by reference, gets the "more"
 * layout and also calls the activity's loadMoreData, so showing that row starts another page load.
 * Other rows show the title, HTML-rendered text, date and a thumbnail loaded by ImageLoader.
 * Counts and ids come straight from the list, which the activity changes and then signals with
 * notifyDataSetChanged.
 */
package com.fenrivex.vue.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Actualite;
import com.fenrivex.vue.actualites.ActualitesActivity;
import com.fenrivex.vue.utils.ImageLoader;

import java.util.List;

public class LazyAdapter extends BaseAdapter {
    private ActualitesActivity activity;
    private List<Actualite> listActualites;
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
	/**
	 * The same instance the activity adds to the list, so == identifies it.
	 */
	private Actualite actualiteMoreActualites;
 

	public LazyAdapter(ActualitesActivity active, List<Actualite> listActualites, Actualite actualiteMoreActualites) {
        activity = active;
        this.listActualites = listActualites;
        this.actualiteMoreActualites = actualiteMoreActualites;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
 
	@Override
	public int getCount() {
		return listActualites.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listActualites.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// For the sentinel this returns -1, the id it was created with.
		return listActualites.get(position).getIdActualite();
	}
 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
 
        // we get the actualite object
        Actualite actualite = listActualites.get(position);
        
        // if it's the last element, it's the "more actualites" element
        if (actualite==actualiteMoreActualites) {
        	activity.loadMoreData(); // load more data
        	vi = inflater.inflate(R.layout.list_row_more, null);
        	TextView textViewMore = (TextView) vi.findViewById(R.id.texte);
			textViewMore.setText("Cliquer ici pour charger plus d'actualités...");
        } else {
        	vi = inflater.inflate(R.layout.list_row_actualite, null);
        
			// we update the field of the vi
			TextView titre = (TextView) vi.findViewById(R.id.titre); // titre
			TextView description = (TextView) vi.findViewById(R.id.description); // description
			TextView date = (TextView) vi.findViewById(R.id.date); // date
			ImageView thumb_image = (ImageView) vi.findViewById(R.id.image); // thumb
			// image
	
			// Setting each field of the vi
			titre.setText(actualite.getTitre());
			// The text is parsed as HTML, so its markup is rendered as styling instead of being
			// shown raw.
			description.setText(Html.fromHtml(actualite.getTexte()));
			date.setText(actualite.getDate());
	
			// Fetching and caching the thumbnail from the photo URL is left to ImageLoader.
			imageLoader.DisplayImage(actualite.getPhoto(), thumb_image);
        }
        
        return vi;
    }
}
