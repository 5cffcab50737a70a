/*
 * Shows the model's price list with "Tous prix" as the first row. A tap turns the choice into the
 * value placed in the result, updates the stored request and closes the screen. Leaving with back
 * sets no result.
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

/**
 * Lists the prices and returns the chosen maximum as the string extra "prix_max" ("-1" means no
 * maximum) and in the "requete" it was started with, under "prix_max" (removed for no maximum).
 */
public class ChoixPrixMaxActivity extends SuperActivity {
	
	private ArrayAdapter<String> adapter;
	private ListView lv;
	private IModelXML modele;
	private Requete request;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_choix_categorie);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar); 
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_choix_prix_max));

        addBoutonBas();
        modele = ModelXML.getInstance();
		lv = (ListView) findViewById(R.id.listViewChoixItem);
		// The request arrives from the caller and goes back to it modified; it must be present,
		// since the click handler writes to it.
		request = getIntent().getParcelableExtra("requete");
		
		// The "Tous prix" choice is inserted at index 0 so it is always the top row, ahead of the
		// model's prices.
		ArrayList<String> listPrixMax = (ArrayList<String>)modele.getListePrix();
		listPrixMax.add(0, "Tous prix");
		adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.product_name, listPrixMax);
		// Assign adapter to ListView
		lv.setAdapter(adapter);

		// ListView Item Click Listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Intent output = new Intent();
				String prixMax = (String) parent.getItemAtPosition(position);
				// The "no maximum" row is turned into "-1" before anything is stored, so the
				// caller compares against "-1" rather than the label.
				if(prixMax.equals("Tous prix")) prixMax = "-1";
				System.out.println("Finish Prix : " + prixMax);
				output.putExtra("prix_max", prixMax);
				if(prixMax.equals("-1")) request.remove("prix_max");
				else request.put("prix_max", prixMax, "< "+prixMax+" €");
				output.putExtra("requete", request);
				// A result is set only through a tap; pressing back finishes with no data, so the
				// caller receives nothing.
				setResult(RESULT_OK, output);
				finish();
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; it only delegates to the standard back
	 * handling.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
