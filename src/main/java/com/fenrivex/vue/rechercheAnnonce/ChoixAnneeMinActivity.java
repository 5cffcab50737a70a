/*
 * Lets the user pick a lower year bound and writes it into the search request that the calling
 * screen sent. The list comes from ModelXML.getAnnees(true), and "Toutes années" is always added
 * at position 0. A tap sets or clears annee_min in the Requete, returns it under "requete" with
 * RESULT_OK and finishes.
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

public class ChoixAnneeMinActivity extends SuperActivity {

	private ListView lv;

	private ArrayAdapter<String> adapter;
	private IModelXML modele;
	private Requete request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request must come before setContentView, and setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_choix_categorie);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_choix_annee_min));
		
		addBoutonBas();

		lv = (ListView) findViewById(R.id.listViewChoixItem);
		
		modele = ModelXML.getInstance();

		// The caller must send a Requete under "requete", because the click handler uses it
		// without a null check.
		request = getIntent().getParcelableExtra("requete");

		ArrayList<String> listAnnee = (ArrayList<String>) modele.getAnnees(true);
		// Unlike the max screen, no extra controls this entry, so the "all years" choice is always
		// offered.
		listAnnee.add(0,"Toutes années");

		adapter = new ArrayAdapter<String>(this, R.layout.list_item,
				R.id.product_name, listAnnee);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String anneeMin = (String) parent.getItemAtPosition(position);

				// The chosen entry is found by its displayed text, so changing the literal here or
				// at the insert above would break the match.
				if (anneeMin.equals("Toutes années")) {
					request.remove("annee_min");
				} else {
					// For example, "2005" is stored under annee_min, with "> 2005" as the third
					// argument.
					request.put("annee_min", anneeMin, "> " + anneeMin);
				}

				Intent output = new Intent();
				output.putExtra("requete", request);
				setResult(SuperActivity.RESULT_OK, output);

				finish();
			}

		});

	}

	public void onBackPressed(View view){	
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
