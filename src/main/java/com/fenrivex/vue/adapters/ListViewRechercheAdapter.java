/*
 * Builds the main search form list from six fixed FieldRecherche entries: an image header, a red
 * separator, then body type, make/model, energy and a "more characteristics" entry. Each entry's
 * selection code is returned as the item id, so the click handler and getItemById can map a tapped
 * row back to its entry. getView turns negative ids into the header or separator and other ids
 * into name/value rows.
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
import com.fenrivex.vue.rechercheAnnonce.RechercheActivity;

import java.util.ArrayList;
import java.util.List;

public class ListViewRechercheAdapter extends BaseAdapter {

	private List<FieldRecherche> elements = new ArrayList<FieldRecherche>();
	private Activity activity;
	private LayoutInflater inflater = null;

	public ListViewRechercheAdapter(Activity a) {
		// -4999 and -5000 are layout markers handled by the switch in getView.
		elements.add(new FieldRecherche(-4999, "-----", null, null));
		elements.add(new FieldRecherche(-5000, "-----", null, null));
		elements.add(new FieldRecherche(RechercheActivity.SELECTION_CATEGORIE, "Carrosserie", null, null));
		elements.add(new FieldRecherche(RechercheActivity.SELECTION_MARQUE, "Marque / Modèle", null, null));
		elements.add(new FieldRecherche(RechercheActivity.SELECTION_ENERGIE, "Energie", null, null));
		elements.add(new FieldRecherche(RechercheActivity.SELECTION_AUTRES_CHAMPS, "Plus de caractéristiques", null, null));

		activity = a;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the first entry with this selection code, or null.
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

	public long getItemId(int position) {
		// For example, position 5 gives RechercheActivity.SELECTION_AUTRES_CHAMPS.
		return elements.get(position).getIdActivityToLaunch();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Zero or greater means a form row. Negative ids select a header or separator layout
		// below, and any other negative id falls to the default branch and returns convertView
		// unchanged.
		if (elements.get(position).getIdActivityToLaunch() >= 0) {
			vi = inflater.inflate(R.layout.list_row_simple_form, null);

			TextView title = (TextView) vi.findViewById(R.id.field_name);
			TextView description = (TextView) vi.findViewById(R.id.field_value);

			FieldRecherche fieldRecherche = elements.get(position);

			if (fieldRecherche.getNomChamp() != null)
				title.setText(fieldRecherche.getNomChamp());
			if (fieldRecherche.getValueChamps() != null && !fieldRecherche.getValueChamps().equals("")) {
				description.setText(fieldRecherche.getValueChamps());
			} else {
				// The "more characteristics" row shows no hint
				if (fieldRecherche.getIdActivityToLaunch() == RechercheActivity.SELECTION_AUTRES_CHAMPS) {
					description.setHint("");
				} else {
					description.setHint("Indifférent");
				}
			}
		} else {
			switch (elements.get(position).getIdActivityToLaunch()) {
			case -5000:
				vi = inflater.inflate(R.layout.list_row_separator_red, null);
				((TextView) vi.findViewById(R.id.texte)).setText("Caractéristiques du véhicule recherché");
				break;
			case -4999:
				vi = inflater.inflate(R.layout.list_row_header_image_recherche, null);
				break;
			default:
			}
		}

		return vi;
	}
}
