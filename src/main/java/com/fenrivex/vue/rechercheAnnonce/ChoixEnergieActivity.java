/*
 * Lets the user pick an energy type from ModelXML and writes it into the search request that the
 * calling screen sent. A sentinel Energie with id -1 ("Toutes énergies") is put first unless the
 * "AllAccepted" extra is false. Tapping the sentinel removes the energie key, and tapping any
 * other item stores its id as text and its name. The updated Requete goes back under "requete"
 * with RESULT_OK.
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
import com.fenrivex.modele.concreteEntities.Energie;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;

import java.util.ArrayList;

public class ChoixEnergieActivity extends SuperActivity {

	private ListView lv;

	private ArrayAdapter<Energie> adapter;
	private IModelXML modele;
	private Requete request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, and setFeatureInt must follow it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		getWindow().setWindowAnimations(2);

		setContentView(R.layout.activity_choix_categorie);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);

		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_choix_energie));
		
		addBoutonBas();

		lv = (ListView) findViewById(R.id.listViewChoixItem);

		modele = ModelXML.getInstance();

		request = getIntent().getParcelableExtra("requete");

		// A new ArrayList is built here, so adding the sentinel changes only this copy and not the
		// collection returned by the model.
		ArrayList<Energie> listEnergie = new ArrayList<Energie>(
				modele.getEnergies());

		if (getIntent().getBooleanExtra("AllAccepted", true)) {
			// The id -1 must not match any real energy, because the click handler reads it as "no
			// filter".
			listEnergie.add(0, new Energie(-1, "Toutes énergies"));
		}

		adapter = new ArrayAdapter<Energie>(this, R.layout.list_item,
				R.id.product_name, listEnergie);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Energie e = (Energie) parent.getItemAtPosition(position);

				if (e.getId() == -1) {
					request.remove("energie");
				} else {
					// For example, an Energie with id 2 is stored as "2", with its name as the
					// third argument.
					request.put("energie", String.valueOf(e.getId()),
							e.getNom());
				}

				Intent output = new Intent();
				output.putExtra("requete", request);
				setResult(SuperActivity.RESULT_OK, output);
				finish();

			}

		});

	}

	/**
	 * Delegates to onBackPressed() so a View click can close the screen.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
