package com.fenrivex.vue.annuairepro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Client;
import com.fenrivex.vue.utils.ImageLoader;

import java.util.List;

/**
 * Renders a list of professionals plus a "more" sentinel row, recognised by identity.
 */
public class ListViewAnnuaireProAdapter extends BaseAdapter
{
	private AnnuaireProActivity activity;
	private List<Client> listClients;
	private Client clientMoreClients;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	// Constructeur de l'adpater à utiliser dans les listView de l'application
    public ListViewAnnuaireProAdapter(AnnuaireProActivity activity, List<Client> listClients, Client clientMoreClients)
    {
        this.activity = activity;
        this.listClients = listClients;
        this.clientMoreClients = clientMoreClients;
    	
    	inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	imageLoader = new ImageLoader(this.activity.getApplicationContext());
    }
    
	// Retourne le nombre d'éléments de la liste.
	@Override
    public int getCount()
    {
        return listClients.size();
    }
  
	// Retourne l'élément situé à la position.
	@Override
    public Object getItem(int position)
    {
        return listClients.get(position);
    }
 
	// Retourne l'id de l'élément situé à la position. (ici l'id de l'item dans la base de données).
	@Override
    public long getItemId(int position)
    {
        // The id comes from getIdClient; for the sentinel row it is whatever that object holds.
        return listClients.get(position).getIdClient();
    }
	
	// Retourne la vue associée à la position passée en paramètre. 
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// A fresh view is inflated on every call because rows use two layouts and convertView is
		// ignored.
		View vue;
		
        // On récupère l'item à la position voulue
        Client client = listClients.get(position);
 
        // Si l'item est l'élément "plus de clients", préparation du rendu en fonction du layout adéquant
        if (client == this.clientMoreClients)
        {
	    	// Drawing the sentinel row asks the activity for the next page, even without a click.
	    	activity.loadMoreData();

        	// Inflation du layout list_row_more.xml afin d'obtenir une vue
	    	vue = inflater.inflate(R.layout.list_row_more, null);
			// Localisation des composants textuels
			TextView texte = ((TextView)vue.findViewById(R.id.texte));
			
			// Initialisation des composants textuels
			texte.setText("Cliquer ici pour charger plus de professionnels...");
        }
        else
        {
	        // Inflation du layout correspondant (list_row_client_pro.xml) afin d'obtenir une vue
	        vue = inflater.inflate(R.layout.list_row_client_pro, null);
	
	        // Localisation des 2 composants textuels
	        TextView nomClientPro = (TextView)vue.findViewById(R.id.nomClientPro);
	        TextView textClientPro = (TextView)vue.findViewById(R.id.textClientPro);
		
	        // Localisation de la composant ImageView (pour l'image du client)
			ImageView thumb_image = (ImageView)vue.findViewById(R.id.image);	 
	 
	        // Initialisation des composants textuels
	        nomClientPro.setText(client.getNom());
	        // Example output: "3 rue X\n75001 Paris\nParis (75)". Null fields would appear as
	        // "null".
	        String text = client.getAdresse() + "\n" + client.getCp() + " " + client.getVille() + "\n" + client.getDepartement() + " (" + client.getDepartement_num() + ")";
			textClientPro.setText(text);
			
	        // Chargement de l'image du client
	        imageLoader.DisplayImage(client.getImage(), thumb_image);
        }
        
        // On renvoie la vue créée
        return vue;
    }
}
