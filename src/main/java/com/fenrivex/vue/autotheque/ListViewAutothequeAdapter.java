/*
 * Turns the shared list of search fields into list rows, using each field's idActivityToLaunch as
 * its item id. That id lets the activity map a click to a request code and find a row by id.
 * Fields with non-negative ids become name/value form rows with "Requis" or "Facultatif" hints.
 * Three fixed negative ids become a header image or red section separators.
 */
package com.fenrivex.vue.autotheque;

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

public class ListViewAutothequeAdapter extends AdapterWithGetItemById {

	private Activity activity;
	/**
	 * The same list instance the activity built, not a copy. The activity's edits to its fields
	 * appear after notifyDataSetChanged.
	 */
	private List<FieldRecherche> listFields;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	
	/*
	 * Constructeur
	 */
	public ListViewAutothequeAdapter(Activity a, List<FieldRecherche> listFields) {
		activity = a;
		this.listFields  = listFields;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return listFields.size();
	}

	@Override
	public Object getItem(int position) {
		return listFields.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the field's id, not its position. The activity's click switch relies on this.
		return listFields.get(position).getIdActivityToLaunch();
	}
	
	@Override
	public FieldRecherche getItemById(long id) {
		// Linear scan that returns the first field with that id, or null if none has it.
		for(FieldRecherche f : listFields)
			if(f.getIdActivityToLaunch() == id)
				return f;
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FieldRecherche fr = listFields.get(position);
		// convertView is ignored, so every call inflates a new row.
		View vi = null;
		if(listFields.get(position).getIdActivityToLaunch()>=0){
			vi = inflater.inflate(R.layout.list_row_simple_form, null);
	
	
			TextView fieldName = (TextView) vi.findViewById(R.id.field_name);
			TextView fieldValue = (TextView) vi.findViewById(R.id.field_value);
			// For required fields, an empty or null value shows the "Requis" hint. For optional
			// fields, "Facultatif" is set only when the value is null; an empty string is set as
			// text with no hint.
			if(fr.getNomChamp().endsWith("(*)")){
				if(fr.getValueChamps()==null || fr.getValueChamps().equals("")){
					fieldValue.setHint("Requis"); 
				}else{
					fieldValue.setText(listFields.get(position).getValueChamps());
				}
			}else{
				if(listFields.get(position).getValueChamps()!=null){
					fieldValue.setText(listFields.get(position).getValueChamps());
				}else{
					fieldValue.setHint("Facultatif");
				}
			}
			fieldName.setText(fr.getNomChamp());
		}else{
			// Any other negative id matches no case and leaves vi null.
			switch (listFields.get(position).getIdActivityToLaunch()){
			case -4999: vi = inflater.inflate(R.layout.list_row_separator_red, null);
						((TextView)vi.findViewById(R.id.texte)).setText("Informations complémentaires");
						break;
			case -4998:	vi = inflater.inflate(R.layout.list_row_header_image_autotheque, null);
						break;
			case -5000: vi = inflater.inflate(R.layout.list_row_separator_red, null);
						((TextView)vi.findViewById(R.id.texte)).setText("Caractéristiques du véhicule recherché");
						break;
			}
		}
		
		return vi;
		
	
	}
	
}
