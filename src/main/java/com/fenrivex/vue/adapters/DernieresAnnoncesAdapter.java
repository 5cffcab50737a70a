package com.fenrivex.vue.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.vue.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a list of annonces. It also records which annonce each returned row shows, so a view
 * can be mapped back with getAnnonceByView.
 */
public class DernieresAnnoncesAdapter extends BaseAdapter {
    private Activity activity;
    private List<Annonce> listAnnonces;
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    /**
     * One entry per row view; a recycled view's entry is replaced.
     */
    private Map<View, Annonce> annonceByView;
 
    public DernieresAnnoncesAdapter(Activity active, List<Annonce> listAnnonces) {
        activity = active;
        this.listAnnonces = listAnnonces;
        annonceByView = new HashMap<View, Annonce>();
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
 
	@Override
	public int getCount() {
		return listAnnonces.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listAnnonces.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// The row id is the annonce id, so item click listeners receive it as id.
		return listAnnonces.get(position).getIdAnnonces();
	}
 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
 
        // we get the annonce object
        Annonce annonce = listAnnonces.get(position);
        // A recycled convertView is reused, so the map does not grow past the views in use.
        vi = convertView != null ? convertView : inflater.inflate(R.layout.list_row_annonce, null);
        
        // this line map the view to the annonce.
        annonceByView.put(vi, annonce);
        
        // we update the field of the view
        TextView prix = (TextView) vi.findViewById(R.id.prix); // prix
        TextView marqueSerie = (TextView) vi.findViewById(R.id.marqueSerie); // marqueSerie
        TextView finition = (TextView) vi.findViewById(R.id.finition); // finition
        TextView annee = (TextView) vi.findViewById(R.id.annee); // annee
        TextView kilometrage = (TextView) vi.findViewById(R.id.kilometrage); // kilometrage
        ImageView thumb_image=(ImageView) vi.findViewById(R.id.image); // thumb image
 
        // Setting each field of the vi
        prix.setText(annonce.getPrix() + " €");
        marqueSerie.setText(annonce.getMarque() + " " + annonce.getSerie());
        finition.setText(annonce.getFinition());
        annee.setText(annonce.getAnnee());
        kilometrage.setText(annonce.getKilometrage() + " Km");
        
        imageLoader.DisplayImage(annonce.getLienPhoto(), thumb_image);
        return vi;
    }
	
	public Annonce getAnnonceByView(View view) {
		return annonceByView.get(view);
	}
}
