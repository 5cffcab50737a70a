/*
 * Binds a list of Alerte objects to rows of list_item_alerte for MesAlertesActivity. Each row
 * shows brand and series, and shows the optional criteria lines only when they carry a value; any
 * line without one is set to GONE so it leaves no gap. The delete button on a row hands that row's
 * alert back to the activity's deleteAlerte.
 */
package com.fenrivex.vue.autres;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Alerte;

import java.util.List;

public class ListViewMesAlertesAdapter extends BaseAdapter {
	
	/**
	 * Typed as MesAlertesActivity rather than Activity because rows call its deleteAlerte method.
	 */
	private MesAlertesActivity activity;
	private List<Alerte> alertes;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Labels prefixed to each criterion value; units are appended in getView.
	 */
	private static final String STRING_ANNEEMIN = "Année min : ";
	private static final String STRING_KMMAX = "Kilométrage max : ";
	private static final String STRING_PRIXMAX = "Prix max : ";
	private static final String STRING_CATEGORE = "Catégorie : ";
	private static final String STRING_ENERGIE = "Energie : ";

    public ListViewMesAlertesAdapter(MesAlertesActivity a, List<Alerte> alertes) {
        activity = a;
        this.alertes = alertes;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return alertes.size();
    }

    public Object getItem(int position) {
        return alertes.get(position);
    }

    /**
     * The row id is the alert's id passed through Long.valueOf and unboxed.
     */
    public long getItemId(int position) {
        return Long.valueOf(alertes.get(position).getIdAlerte());
    } 

    /**
     * Inflates a new row each call, so nothing carries over between positions.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	final Alerte alerte = alertes.get(position);
        View vi = inflater.inflate(R.layout.list_item_alerte, null);
 
        Button buttonDelete = (Button) vi.findViewById(R.id.buttonDelete);
        TextView marqueSerie = (TextView) vi.findViewById(R.id.marqueSerie); 
        TextView categorie = (TextView) vi.findViewById(R.id.categorie);
        TextView energie = (TextView) vi.findViewById(R.id.energie);
        TextView kmMax = (TextView) vi.findViewById(R.id.kmMax); 
        TextView anneeMin = (TextView) vi.findViewById(R.id.anneeMin);
        TextView prixMax = (TextView) vi.findViewById(R.id.prixMax); 
        
        // The final alerte captured here ties each button to the alert of its own position.
        buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.deleteAlerte(alerte);
			}
		});
        
        marqueSerie.setText(alerte.getMarque()+" "+alerte.getSerie());
        
        // Each optional field follows this rule: null or empty hides the line, otherwise label
        // plus value is shown.
        if(alerte.getCategorie()!=null && alerte.getCategorie().length()!=0){
        	categorie.setText(STRING_CATEGORE+alerte.getCategorie());
        	categorie.setVisibility(TextView.VISIBLE);
        }else{
        	categorie.setVisibility(TextView.GONE);
        }
        
        if(alerte.getEnergie()!=null && alerte.getEnergie().length()!=0){
        	energie.setText(STRING_ENERGIE+alerte.getEnergie());
        	energie.setVisibility(TextView.VISIBLE);
        }else{
        	energie.setVisibility(TextView.GONE);
        }
        
        // Example: km_max "50000" is shown as "Kilométrage max : 50000 Km".
        if(alerte.getKm_max()!=null && alerte.getKm_max().length()!=0){
        	kmMax.setText(STRING_KMMAX+alerte.getKm_max()+" Km");
        	kmMax.setVisibility(TextView.VISIBLE);
        }else{
        	kmMax.setVisibility(TextView.GONE);
        }
        
        // "0000" is also treated as no minimum year and hides the line.
        if(alerte.getAnnee_min()!=null && alerte.getAnnee_min().length()!=0 && !alerte.getAnnee_min().equals("0000")){
        	anneeMin.setText(STRING_ANNEEMIN+alerte.getAnnee_min());
        	anneeMin.setVisibility(TextView.VISIBLE);
        }else{
        	anneeMin.setVisibility(TextView.GONE);
        }
        
        // Likewise "0" counts as no price limit; "15000" would read "Prix max : 15000 €".
        if(alerte.getPrix_max()!=null && alerte.getPrix_max().length()!=0 && !alerte.getPrix_max().equals("0")){
        	prixMax.setText(STRING_PRIXMAX+alerte.getPrix_max()+" €");
        	prixMax.setVisibility(TextView.VISIBLE);
        }else{
        	prixMax.setVisibility(TextView.GONE);
        }
        
        return vi;
    }
}
