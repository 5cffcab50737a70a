/*
 * Lets the user pick a number of doors for the search request. The counts come from the model as
 * strings. Unless the caller passes "AllAccepted" as false, a "Toutes portes" entry is prepended.
 * Tapping that entry removes "nb_portes"; any other entry sets it. The request then goes back with
 * RESULT_OK.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;

import java.util.ArrayList;

public class ChoixNbPorteActivity extends SuperActivity{
	private Requete request;
	private ListView lv;
	private ArrayAdapter<String> adapter;
	/**
	 * Instance de notre modèle
	 */
	private IModelXML modele;
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Shares the generic single-list layout with the other pickers, hence the
		// listViewChoixItem id.
		setContentView(R.layout.activity_choix_categorie);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_choix_nb_porte));
		
		addBoutonBas();

		lv = (ListView) findViewById(R.id.listViewChoixItem);
		
		modele = ModelXML.getInstance();
		
		request = getIntent().getParcelableExtra("requete");
		
		// The cast requires an ArrayList, because the prepend below changes the returned list in
		// place.
		ArrayList<String> listNbPorte = (ArrayList<String>) modele.getNbPorte();
		// Defaults to true, so the "all" entry is shown unless a caller passes false.
		if (getIntent().getBooleanExtra("AllAccepted", true)) {
			
				listNbPorte.add(0, "Toutes portes");
				
		}
		adapter = new ArrayAdapter<String>(this, R.layout.list_item,
				R.id.product_name, listNbPorte);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String nbPorte =  (String) parent.getItemAtPosition(position);
				// The "all" entry is recognised by its text, so a model value equal to "Toutes
				// portes" would also clear the criterion.
				if(nbPorte.equals("Toutes portes")){
					request.remove("nb_portes");					
				}else{
					// For item "5", the value is "5" and the display text is "5 portes".
					request.put("nb_portes", nbPorte, nbPorte + " portes");
				}
				Intent output = new Intent();
				output.putExtra("requete", request);
				setResult(RESULT_OK, output);
				finish();
				
			}
		});
	}
	
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
