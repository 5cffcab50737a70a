package com.fenrivex.vue.annuairepro;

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

import java.util.List;

/**
 * Renders the client's ads plus the "more ads" sentinel row. It shares its list instance with the
 * activity, so notifyDataSetChanged is enough to reflect changes.
 */
public class AnnuaireProClientDetailAnnoncesAdapter extends BaseAdapter
{
	private AnnuaireProClientDetailActivity activity;
	private List<Annonce> listeAnnonce;
	private Annonce annonceMoreAnnonces;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	// Constructeur de l'adpater "liste d'annonces" à utiliser dans les listView
	public AnnuaireProClientDetailAnnoncesAdapter(AnnuaireProClientDetailActivity activity, List<Annonce> listAnnonce, Annonce annonceMoreAnnonces)
    {
		this.activity = activity;
		this.listeAnnonce = listAnnonce;
		this.annonceMoreAnnonces = annonceMoreAnnonces;
    	
    	inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	imageLoader = new ImageLoader(this.activity.getApplicationContext());
    }
    
	// Retourne le nombre d'éléments de la liste.
	@Override
    public int getCount()
    {
        return listeAnnonce.size();
    }
 
	// Retourne l'élément situé à la position.
	@Override
    public Object getItem(int position)
    {
        // Positions here exclude the ListView header.
        return listeAnnonce.get(position);
    }
 
	// Retourne l'id de l'élément situé à la position. (ici l'id de l'item dans la base de données).
	@Override
    public long getItemId(int position)
    {
        // For the sentinel row this returns -1.
        return listeAnnonce.get(position).getIdAnnonces();
    }
	
	// Retourne la vue associée à la position passée en paramètre. 
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// convertView is never reused and every row is freshly inflated. Only one view type is
		// declared, so a recycled view could belong to the other layout.
		View vue;
		
        // On récupère l'item à la position voulue
        Annonce annonce = listeAnnonce.get(position);
 
        // Si l'item est l'élément "plus d'annonces", préparation du rendu en fonction du layout adéquant
        if (annonce == this.annonceMoreAnnonces)
        {
	    	// Drawing the sentinel row starts the next page, so scrolling to the bottom loads more
	    	// without a click.
	    	activity.loadMoreData();
			// Inflation du layout list_row_more.xml afin d'obtenir une vue
	    	vue = inflater.inflate(R.layout.list_row_more, null);
			// Localisation des composants textuels
			TextView texte = ((TextView)vue.findViewById(R.id.texte));
			
			// Initialisation des composants textuels
			texte.setText("Charger plus d'annonces...");
        }
        else
        {
	        // Inflation du layout correspondant (list_item_annonce.xml) afin d'obtenir une vue
	        vue = inflater.inflate(R.layout.list_item_annonce, null);
	
	        // Localisation des composants textuels
	        TextView prix = (TextView)vue.findViewById(R.id.prix);
	        TextView marqueSerie = (TextView)vue.findViewById(R.id.marqueSerie);
	        TextView finition = (TextView)vue.findViewById(R.id.finition);
	        TextView annee = (TextView)vue.findViewById(R.id.annee);
	        TextView kilometrage = (TextView)vue.findViewById(R.id.kilometrage);
		
	        // Localisation de la composant ImageView (pour l'image de l'annonce)
			ImageView thumb_image = (ImageView)vue.findViewById(R.id.image);	 
	 
	        // Initialisation des composants textuels et de l'image
	        prix.setText(annonce.getPrix() + " €");
	        marqueSerie.setText(annonce.getMarque() + " " + annonce.getSerie());
	        finition.setText(annonce.getFinition());
	        annee.setText(annonce.getAnnee());
	        kilometrage.setText(annonce.getKilometrage() + " Km");
			
	        // Chargement de l'image produit
	        imageLoader.DisplayImage(annonce.getLienPhoto(), thumb_image);
        }
        
        // On renvoie la vue créée
        return vue;
    }
}
