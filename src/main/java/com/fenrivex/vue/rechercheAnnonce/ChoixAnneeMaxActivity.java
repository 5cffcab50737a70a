/*
 * Lets the user pick a year from a list and writes it into the search request that the calling
 * screen passed in. onCreate loads the years from the shared ModelXML instance and, unless the
 * "AllAccepted" extra is false, puts "Toutes années" at the top of the list. A tap edits the
 * Requete from the "requete" extra, returns it with RESULT_OK and closes the screen.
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

public class ChoixAnneeMaxActivity extends SuperActivity {

	private ListView lv;

	private ArrayAdapter<String> adapter;
	private IModelXML modele;
	/**
	 * Holds the Requete from the "requete" extra, so the caller must always send that extra, or
	 * the first tap fails on a null reference.
	 */
	private Requete request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and setFeatureInt must come
		// after it, so these three calls have to stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_choix_categorie);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_choix_annee_max));

		addBoutonBas();
		
		lv = (ListView) findViewById(R.id.listViewChoixItem);
		
		modele = ModelXML.getInstance();

		request = getIntent().getParcelableExtra("requete");

		ArrayList<String> listannee = (ArrayList<String>) modele
				.getAnnees(false);
		
		// The extra defaults to true, so a caller that does not set it still gets the "all years"
		// entry.
		if (getIntent().getBooleanExtra("AllAccepted", true)) {
			listannee.add(0,"Toutes années");
		}

		adapter = new ArrayAdapter<String>(this, R.layout.list_item,
				R.id.product_name, listannee);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String anneeMax = (String) parent.getItemAtPosition(position);

				// The "max" extra, true by default, chooses which key gets the year: annee_max, or
				// mise_circulation_annee when it is false.
				if (getIntent().getBooleanExtra("max", true)) {

					if (anneeMax.equals("Toutes années")) {
						request.remove("annee_max");
					} else {
						// For example, tapping "2010" stores "2010" under annee_max, with "< 2010"
						// as the third argument.
						request.put("annee_max", anneeMax, "< " + anneeMax);
					}
				} else {
					request.put("mise_circulation_annee", anneeMax);

				}

				Intent output = new Intent();
				output.putExtra("requete", request);
				setResult(SuperActivity.RESULT_OK, output);

				finish();
			}

		});

	}

	/**
	 * Takes a View so it can act as a click handler, and passes straight on to the normal back
	 * behaviour.
	 */
	public void onBackPressed(View view){	
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
