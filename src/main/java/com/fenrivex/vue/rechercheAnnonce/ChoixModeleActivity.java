/*
 * Shows the car models of the brand chosen in ChoixMarqueActivity and returns the updated search
 * request to it. onCreate reads the "requete", "marque" and "AllAccepted" extras, then starts the
 * getModeles task. The task shows progressDialog, loads the list off the UI thread and attaches it
 * on the UI thread. A tap sets or removes the "serie" criterion, and the request goes back to the
 * caller with RESULT_OK.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Marque;
import com.fenrivex.modele.concreteEntities.Modele;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;

import java.util.ArrayList;

public class ChoixModeleActivity extends SuperActivity {

	// DATA
	private Requete request;
	private IModelXML modele;
	private Marque marque;
	/**
	 * Whether the "all models" entry (id -1) is offered; copied from the "AllAccepted" extra.
	 */
	private boolean isAccepted;

	// ATTRIBUTE
	private ListView lv;
	ArrayAdapter<Modele> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_choix_modele);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_choix_modele));
		
		addBoutonBas();

		// Must exist before getModeles runs, because onPreExecute calls isShowing and show on it.
		progressDialog = new ProgressDialog(this);
		modele = ModelXML.getInstance();
		request = getIntent().getParcelableExtra("requete");
		lv = (ListView) findViewById(R.id.list_viewModele);
		marque = getIntent().getParcelableExtra("marque");
		// Defaults to true; ChoixMarqueActivity passes false only when it did not offer its own
		// "Toutes marques" entry.
		isAccepted = getIntent().getBooleanExtra("AllAccepted", true);
		// The list has no adapter until onPostExecute, so nothing can be tapped before the models
		// are loaded.
		new getModeles().execute();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Modele m = (Modele) parent.getItemAtPosition(position);
				System.out.println(m.getId() + " - " + m.getNom());

				// Id -1 is only the synthetic entry added when isAccepted is true; dropping
				// "serie" searches every model of the brand.
				if (m.getId() == -1) {
					request.remove("serie");
				} else {
					// Stores the model id as the value and the model name as the display text;
					// ChoixMarqueActivity reads that display text to build the brand label.
					request.put("serie", String.valueOf(m.getId()),m.getNom());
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

	private class getModeles extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The cast requires the model to return an ArrayList, because add(0, ...) below
			// changes it in place.
			ArrayList<Modele> listModele = (ArrayList<Modele>) modele
					.getModelesByMarques(marque.getId());
			if (isAccepted) {
				listModele.add(0, new Modele(-1, marque.getNom()
						+ " - Tous mod\u00e8les"));
			}
			// The adapter is only built here; it is attached to the ListView in onPostExecute, on
			// the UI thread.
			adapter = new ArrayAdapter<Modele>(ChoixModeleActivity.this,
					R.layout.list_item, R.id.product_name, listModele);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			lv.setAdapter(adapter);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

}
