package com.fenrivex.vue.vendre;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.vue.adapters.AdapterWithGetItemById;
import com.fenrivex.vue.adapters.FieldRecherche;

import java.util.List;

/**
 * Cette adapter gère les donnée au sein de la liste view
 * 
 * 
 */
public class ListViewVendreAdapter extends AdapterWithGetItemById {

	private Activity activity;
	private List<FieldRecherche> listFields;

	private final static String TITRE_VENDRE = "Publier une annonce";

	private LayoutInflater inflater = null;

	/**
	 * Constructeur
	 * 
	 * @param activity
	 *            activité
	 * @param listFields
	 *            list des champs
	 */
	public ListViewVendreAdapter(Activity activity,
			List<FieldRecherche> listFields) {
		this.activity = activity;
		this.listFields = listFields;
		// The inflater of this adapter's own activity.
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.listFields.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return this.listFields.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {

		// The activity id doubles as the row id, so negative ids identify separator rows.
		return this.listFields.get(position).getIdActivityToLaunch();
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenrivex.vue.adapters.AdapterWithGetItemById#getItemById(long)
	 */
	@Override
	public FieldRecherche getItemById(long id) {
		// Linear scan returning the first field with this id, or null when none matches.
		for(FieldRecherche fr:listFields){
			if(fr.getIdActivityToLaunch()==id){
				return fr;
			}
		}
		return null;
	}

	
	
	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		TextView nameField;
		TextView texte;
		TextView valueField;

		FieldRecherche itemToShow = this.listFields.get(position);
		long idTypeField = this.listFields.get(position).getIdActivityToLaunch();

		// Si l'id du type de champs >=0 cela signifie que ce n'est pas un
		// séparateur mais un type de champs
		if (idTypeField >= 0) {
			view = inflater.inflate(R.layout.list_row_simple_form, null);
			nameField = (TextView) view.findViewById(R.id.field_name);
			valueField = (TextView) view.findViewById(R.id.field_value);
			// A name ending in "(*)" marks a required field; a null or empty value shows the
			// Requis hint.
			if (itemToShow.getNomChamp().endsWith("(*)")) {
				if (itemToShow.getValueChamps() == null
						|| itemToShow.getValueChamps().equals("")) {
					valueField.setHint("Requis");
				} else {
					valueField.setText(this.listFields.get(position)
							.getValueChamps());
				}
			} else {
				// Optional fields show the hint only for null; an empty string sets empty text.
				if (this.listFields.get(position).getValueChamps() == null) {
					valueField.setHint("Facultatif");
				} else {
					valueField.setText(this.listFields.get(position)
							.getValueChamps());
				}
			}// else
			nameField.setText(itemToShow.getNomChamp());
			// Sinon c'est que l'on est en présence d'un séparateur je vérifie
			// juste saquelle partie concerne l'id pour déterminer le séparteur
		} else {
			// Negative ids select which separator layout and title to show.
			switch (this.listFields.get(position).getIdActivityToLaunch()) {

			case -4997:
				view = inflater.inflate(R.layout.list_row_separator_red, null);
				texte = (TextView) view.findViewById(R.id.texte);
				texte.setText(TITRE_VENDRE);
				break;

			case -4999:
				view = inflater.inflate(R.layout.list_row_separator_red, null);
				texte = (TextView) view.findViewById(R.id.texte);
				texte.setText("Informations complémentaires");
				break;

			case -5000:
				view = inflater.inflate(R.layout.list_row_separator_red, null);
				texte = (TextView) view.findViewById(R.id.texte);
				texte.setText("Caractéristiques du véhicule");
				break;

			// This header uses its own layout and sets no text.
			case -4998:
				view = inflater.inflate(R.layout.list_row_header_image_vendre,
						null);
				break;
			}
		}
		return view;
	}

}
