/*
 * Adapts AffichageAnnonceActivity's shared list of annonces to rows, inflating a new view on each
 * call and ignoring convertView. An item identical to the sentinel (==) calls the activity's
 * loadMoreData and shows "Charger plus d'annonces...". Every other row shows the price, brand and
 * series, finish, year, mileage and a thumbnail. Each call also prints the position and list size
 * to standard output.
 */
package com.fenrivex.vue.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.vue.affichageannonces.AffichageAnnonceActivity;
import com.fenrivex.vue.utils.ImageLoader;

import java.util.List;

public class ListViewAffichageAnnonceAdapter extends BaseAdapter {
    private AffichageAnnonceActivity activity;
    private List<Annonce> listeAnnonce;
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    /**
     * The activity's own instance, matched by reference rather than by id.
     */
    private Annonce annonceMoreAnnonces;
 
    public ListViewAffichageAnnonceAdapter(AffichageAnnonceActivity activity, List<Annonce> listAnnonce, Annonce annonceMoreAnnonces) {
        this.activity = activity;
        listeAnnonce = listAnnonce;
        this.annonceMoreAnnonces = annonceMoreAnnonces;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
 
	@Override
	public int getCount() {
		return listeAnnonce.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listeAnnonce.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// Row ids are the annonce ids, so a click listener receives getIdAnnonces for the tapped
		// row.
		return listeAnnonce.get(position).getIdAnnonces();
	}
 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        
        System.out.println("getView position : "+position);
        System.out.println("getView listeAnnonce size"+listeAnnonce.size());
 
        // we get the annonce object
        Annonce annonce = listeAnnonce.get(position);
        
        // if it's the last element, it's the "more annonces" element
        if (annonce==annonceMoreAnnonces) {
        	// Showing the sentinel row is itself enough to request the next page from the
        	// activity.
        	activity.loadMoreData(); // load more data
        	vi = inflater.inflate(R.layout.list_row_more, null);
        	TextView textViewMore = (TextView) vi.findViewById(R.id.texte);
			textViewMore.setText("Charger plus d'annonces...");
        } else {
        	vi = inflater.inflate(R.layout.list_item_annonce, null);
        
			// we update the field of the vi
			TextView prix = (TextView) vi.findViewById(R.id.prix); // prix
			TextView marqueSerie = (TextView) vi.findViewById(R.id.marqueSerie); // marqueSerie
			TextView finition = (TextView) vi.findViewById(R.id.finition); // finition
			TextView annee = (TextView) vi.findViewById(R.id.annee); // annee
			TextView kilometrage = (TextView) vi.findViewById(R.id.kilometrage); // kilometrage
			ImageView thumb_image = (ImageView) vi.findViewById(R.id.image); // thumb
			// image
	
			// Setting each field of the vi
			prix.setText(annonce.getPrix() + " €");
			marqueSerie.setText(annonce.getMarque() + " " + annonce.getSerie());
			finition.setText(annonce.getFinition());
			annee.setText(annonce.getAnnee());
			kilometrage.setText(annonce.getKilometrage() + " Km");
	
			// The photo link is passed to ImageLoader, which fills the thumbnail.
			imageLoader.DisplayImage(annonce.getLienPhoto(), thumb_image);
        }
        
        return vi;
    }
}
