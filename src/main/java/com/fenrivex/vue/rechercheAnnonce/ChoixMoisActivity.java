/*
 * Lets the user pick a registration month and stores it in the search request. The months come
 * from the model as strings, and a tap splits the chosen one on "-" into a stored value and a
 * display text. No "all" entry is offered, so every tap sets "mise_circulation_mois" and returns
 * the request with RESULT_OK.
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

public class ChoixMoisActivity extends SuperActivity {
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
		// Reuses the generic single-list layout, so the list is looked up as listViewChoixItem.
		setContentView(R.layout.activity_choix_categorie);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_choix_mois));
		
		addBoutonBas();

		lv = (ListView) findViewById(R.id.listViewChoixItem);

		modele = ModelXML.getInstance();

		request = getIntent().getParcelableExtra("requete");

		ArrayList<String> listMois = (ArrayList<String>) modele
				.getMoisAnnee();
		adapter = new ArrayAdapter<String>(this, R.layout.list_item,
				R.id.product_name, listMois);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are the raw strings from getMoisAnnee; the text shown in the list is the
				// whole string.
				String mois =  (String) parent.getItemAtPosition(position);
				// For an item "a-b", the value is "a" and the display is "b". Any text after a
				// second dash is dropped. Each item must contain at least one dash, or index 1
				// does not exist.
				request.put("mise_circulation_mois", mois.split("-")[0], mois.split("-")[1]);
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
