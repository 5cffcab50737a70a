/*
 * Lets the user pick a colour from the ModelXML list and stores it in the search request that the
 * calling screen sent. The request key is not fixed: it comes from the "TypeCouleur" extra, so one
 * screen can fill different colour fields. No "all colours" entry is added, so a tap always sets a
 * value. The Requete is returned under "requete" with RESULT_OK.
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

public class ChoixCouleurActivity extends SuperActivity {

	private ListView lv;

	private ArrayAdapter<String> adapter;
	private IModelXML modele;
	private Requete request;
	/**
	 * Holds the request key from the "TypeCouleur" extra, which getType hands to the click
	 * handler.
	 */
	private String type;
	
	public String getType() {
		return type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_choix_categorie);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_choix_couleur));
		
		addBoutonBas();
		
		// Read before the list is set up, so the key is known before any tap can happen.
		type = getIntent().getStringExtra("TypeCouleur");
		
		lv = (ListView) findViewById(R.id.listViewChoixItem);
		
		modele = ModelXML.getInstance();

		request = getIntent().getParcelableExtra("requete");

		ArrayList<String> listCouleur = (ArrayList<String>) modele
				.getCouleur();
		
		adapter = new ArrayAdapter<String>(this, R.layout.list_item,
				R.id.product_name, listCouleur);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String couleur = (String) parent.getItemAtPosition(position);
					// The same colour text is passed as both the value and the third argument.
					request.put(getType(), couleur, couleur);

				Intent output = new Intent();
				output.putExtra("requete", request);
				setResult(SuperActivity.RESULT_OK, output);
				finish();
				
			}

		});

	}

	/**
	 * Lets a View click run the standard back handling.
	 */
	public void onBackPressed(View view){	
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
