/*
 * Supplies the rows of the alert setup list. A fixed list of FieldRecherche entries is built in
 * the constructor, in display order, and served to a list view by position. Entries with a
 * negative id become an image header or a red separator, and the others become name/value form
 * rows whose empty value shows a hint. Each entry's id doubles as the list item id, so a click
 * handler can find the entry again with getItemById and update its value before the list is
 * redrawn.
 */
package com.fenrivex.vue.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.vue.alertes.AlertesActivity;

import java.util.ArrayList;
import java.util.List;

public class ListViewAlerteAdapter extends BaseAdapter {

	/**
	 * List order is display order: image header, separator, then the six criteria rows.
	 */
	private List<FieldRecherche> elements = new ArrayList<FieldRecherche>();
	private Activity activity;
	private LayoutInflater inflater = null;

	private final static String TEXTE_ALERTE = "Recevez les nouvelles annonces chaque matin." + "<br>"
			+ "Ne ratez aucune offre !";

	public ListViewAlerteAdapter(Activity a) {
		// The two negative ids are layout markers matched in getView's switch, not selection
		// codes.
		elements.add(new FieldRecherche(-4999, "-----", null, null));
		elements.add(new FieldRecherche(-5000, "-----", null, null));
		elements.add(new FieldRecherche(AlertesActivity.SELECTION_CATEGORIE, "Catégorie", null, null));
		elements.add(new FieldRecherche(AlertesActivity.SELECTION_MARQUE, "Marque / Modèle(*)", null, null));
		elements.add(new FieldRecherche(AlertesActivity.SELECTION_ENERGIE, "Energie", null, null));
		elements.add(new FieldRecherche(AlertesActivity.SELECTION_ANNEE_MIN, "Année min", null, null));
		elements.add(new FieldRecherche(AlertesActivity.SELECTION_KM, "Kilométrage max", null, null));
		elements.add(new FieldRecherche(AlertesActivity.SELECTION_PRIX, "Budget", null, null));

		activity = a;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Linear scan that returns the first entry whose id matches, or null when none does.
	 */
	public FieldRecherche getItemById(long idActivityToLaunch) {
		for (FieldRecherche f : elements) {
			if (f.getIdActivityToLaunch() == idActivityToLaunch) {
				return f;
			}
		}
		return null;
	}

	public int getCount() {
		return elements.size();
	}

	public Object getItem(int position) {
		return elements.get(position);
	}

	/**
	 * Returns the entry's selection code rather than the position; for example, position 3 gives
	 * AlertesActivity.SELECTION_MARQUE.
	 */
	public long getItemId(int position) {
		return elements.get(position).getIdActivityToLaunch();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// vi starts as the recycled view, but each matched branch below replaces it with a freshly
		// inflated row; only an unmatched negative id returns convertView unchanged.
		View vi = convertView;

		if (elements.get(position).getIdActivityToLaunch() >= 0) {
			vi = inflater.inflate(R.layout.list_row_simple_form, null);

			TextView title = (TextView) vi.findViewById(R.id.field_name);
			TextView description = (TextView) vi.findViewById(R.id.field_value);

			FieldRecherche fieldRecherche = elements.get(position);

			if (fieldRecherche.getNomChamp() != null)
				title.setText(fieldRecherche.getNomChamp());
			// A null value and an empty string are treated alike: both leave the text unset and
			// show a hint instead.
			if (fieldRecherche.getValueChamps() != null && !fieldRecherche.getValueChamps().equals("")) {
				description.setText(fieldRecherche.getValueChamps());
			} else {
				// Fields whose name ends with "(*)" are mandatory
				if (fieldRecherche.getNomChamp().endsWith("(*)")) {
					description.setHint("Obligatoire");
				} else {
					description.setHint("Facultatif");
				}
			}
		} else {
			switch (elements.get(position).getIdActivityToLaunch()) {
			case -5000:
				vi = inflater.inflate(R.layout.list_row_separator_red, null);
				((TextView) vi.findViewById(R.id.texte)).setText("Caractéristiques du véhicule");
				break;
			case -4999:
				vi = inflater.inflate(R.layout.list_row_header_image_alertes, null);
				break;
			default:
			}
		}

		return vi;
	}
}
