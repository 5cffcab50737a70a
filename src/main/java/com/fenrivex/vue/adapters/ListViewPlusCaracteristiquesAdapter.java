/*
 * Feeds the advanced search list with a fixed set of FieldRecherche rows. Two red separators split
 * the vehicle criteria (transmission, doors, years, mileage) from the listing criteria (prices,
 * department). Each field entry carries a numeric selection code, exposed as the list item id and
 * found with getItemById, and a string key found with getItemByStringIdChamps. A value can
 * therefore be matched either by a click result or by a named parameter. getView renders field
 * rows with their current value or an "Indifférent" hint, and separators with their title.
 */
package com.fenrivex.vue.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.vue.rechercheAnnonce.RecherchePlusActivity;

import java.util.ArrayList;
import java.util.List;

public class ListViewPlusCaracteristiquesAdapter extends AdapterWithGetItemById {

	private List<FieldRecherche> elements = new ArrayList<FieldRecherche>();
	private Activity activity;
	private LayoutInflater inflater = null;

	public ListViewPlusCaracteristiquesAdapter(Activity a) {
		// Separator entries have negative ids and a null string key, so getItemByStringIdChamps
		// never returns them.
		elements.add(new FieldRecherche(-4999, "-----", null, null));
		elements.add(new FieldRecherche(RecherchePlusActivity.SELECTION_TRANSMISSION, "Boîte de vitesses", null, "transmission"));
		elements.add(new FieldRecherche(RecherchePlusActivity.SELECTION_NB_PORTE, "Nb Portes", null, "nb_portes"));
		elements.add(new FieldRecherche(RecherchePlusActivity.SELECTION_ANNEE_MIN, "Année min", null, "annee_min"));
		elements.add(new FieldRecherche(RecherchePlusActivity.SELECTION_ANNEE_MAX, "Année max", null, "annee_max"));
		elements.add(new FieldRecherche(RecherchePlusActivity.SELECTION_KM, "Km Max", null, "km"));
		elements.add(new FieldRecherche(-4998, "-----", null, null));
		elements.add(new FieldRecherche(RecherchePlusActivity.SELECTION_PRIX_MIN, "Prix min.", null, "prix_min"));
		elements.add(new FieldRecherche(RecherchePlusActivity.SELECTION_PRIX_MAX, "Prix max.", null, "prix_max"));
		elements.add(new FieldRecherche(RecherchePlusActivity.SELECTION_DEPARTEMENT, "Département", null, "departement"));

		activity = a;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Compares the stored key with equals, so a null argument matches nothing and yields null; the
	 * first entry with a matching key wins.
	 */
	public FieldRecherche getItemByStringIdChamps(String idChamps) {
		for (FieldRecherche f : elements) {
			if (f.getStringIdChamps() != null && f.getStringIdChamps().equals(idChamps)) {
				return f;
			}
		}
		return null;
	}

	@Override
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
	 * The selection code serves as the item id; for example, position 1 yields
	 * SELECTION_TRANSMISSION.
	 */
	public long getItemId(int position) {
		return elements.get(position).getIdActivityToLaunch();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Ids of zero or more become form rows; negative ids pick a separator layout in the switch
		// below.
		if (elements.get(position).getIdActivityToLaunch() >= 0) {
			vi = inflater.inflate(R.layout.list_row_simple_form, null);

			TextView title = (TextView) vi.findViewById(R.id.field_name);
			TextView description = (TextView) vi.findViewById(R.id.field_value);

			FieldRecherche fieldRecherche = elements.get(position);

			if (fieldRecherche.getNomChamp() != null)
				title.setText(fieldRecherche.getNomChamp());
			// A null value and an empty string are treated alike: both leave the text unset and
			// show "Indifférent".
			if (fieldRecherche.getValueChamps() != null && !fieldRecherche.getValueChamps().equals("")) {
				description.setText(fieldRecherche.getValueChamps());
			} else {
				description.setHint("Indifférent");
			}
		} else {
			switch (elements.get(position).getIdActivityToLaunch()) {
			case -4999:
				vi = inflater.inflate(R.layout.list_row_separator_red, null);
				((TextView) vi.findViewById(R.id.texte)).setText("Caractéristiques du véhicule recherché");
				break;
			case -4998:
				vi = inflater.inflate(R.layout.list_row_separator_red, null);
				((TextView) vi.findViewById(R.id.texte)).setText("Caractéristiques de l'annonce");
				break;
			// An id of -1 yields a separator row hidden with GONE, so it takes no space in the
			// list.
			case -1:
				vi = inflater.inflate(R.layout.list_row_separator_red, null);
				vi.setVisibility(View.GONE);
				break;
			default:
			}
		}

		return vi;
	}
}
