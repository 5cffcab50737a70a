/*
 * Lists the model's gearbox types under a leading "Toutes boîte de vitesses" row. A tap either
 * removes the "transmission" criterion or sets it on the request received from the caller, then
 * returns that request and finishes. Unlike the price screens, the only extra returned is
 * "requete".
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

public class ChoixTransmissionActivity extends SuperActivity {
	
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
		textViewActivityTitleText.setText(getString(R.string.title_activity_choix_transmission));

        addBoutonBas();
		lv = (ListView) findViewById(R.id.listViewChoixItem);
		modele = ModelXML.getInstance();
		// The request must come with the intent, since every tap writes to it.
		request = getIntent().getParcelableExtra("requete");
		ArrayList<String> listTransmission = (ArrayList<String>)modele.getTransmission();
		// The catch-all row is put at index 0; its exact text is what the click handler tests for.
		listTransmission.add(0, "Toutes boîte de vitesses");
		adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.product_name, listTransmission);
		// Assign adapter to ListView
		lv.setAdapter(adapter);

		// ListView Item Click Listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String transmission = (String) parent.getItemAtPosition(position);
				// Choosing the catch-all clears the criterion instead of storing its label as a
				// value.
				if(transmission.equals("Toutes boîte de vitesses")) {
					request.remove("transmission");
				} else {
					// The two-argument put stores the value with no separate display label, unlike
					// the price screens.
					request.put("transmission", transmission);
				}
				Intent output = new Intent();
				output.putExtra("requete", request);
				// Pressing back instead of tapping a row sets no result, so the caller's request
				// is left as it was.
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
