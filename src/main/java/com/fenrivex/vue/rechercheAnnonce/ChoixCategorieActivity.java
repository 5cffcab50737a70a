/*
 * Shows the categories from ModelXML and writes the tapped one into the search request that the
 * calling screen sent. A sentinel Categorie with id -1 ("Toutes catégories") is put first unless
 * the "AllAccepted" extra is false. Tapping the sentinel removes the categorie key, and tapping
 * any other item stores its id and name. The updated Requete goes back under "requete" with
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
import com.fenrivex.modele.concreteEntities.Categorie;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;

import java.util.ArrayList;

public class ChoixCategorieActivity extends SuperActivity {

	private ListView lv;

	private ArrayAdapter<Categorie> adapter;
	private IModelXML modele;
	private Requete request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, and the title layout is set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_choix_categorie);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_choix_categorie));
		
		addBoutonBas();
		
		lv = (ListView) findViewById(R.id.listViewChoixItem);
		
		modele = ModelXML.getInstance();

		// This is the caller's Requete, and the result carries the edited copy back.
		request = getIntent().getParcelableExtra("requete");

		ArrayList<Categorie> listCat = (ArrayList<Categorie>) modele
				.getCategories();

		if (getIntent().getBooleanExtra("AllAccepted", true)) {
			// The sentinel relies on no real category having id -1, because the click handler uses
			// that id to mean "no filter".
			listCat.add(0, new Categorie(-1, "Toutes catégories"));
		}

		adapter = new ArrayAdapter<Categorie>(this, R.layout.list_item,
				R.id.product_name, listCat);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Categorie c = (Categorie) parent.getItemAtPosition(position);

				// The check uses the id, not the text, so the label of the sentinel can change
				// without touching this test.
				if (c.getId() == -1) {
					request.remove("categorie");
				} else {
					// The id is sent as a string, so a category with id 3 gives the value "3",
					// with its name as the third argument.
					request.put("categorie", String.valueOf(c.getId()),
							c.getNom());
				}

				Intent output = new Intent();
				output.putExtra("requete", request);
				setResult(SuperActivity.RESULT_OK, output);

				finish();
			}

		});

	}

	/**
	 * Takes a View so a layout click can trigger it, and only delegates to onBackPressed().
	 */
	public void onBackPressed(View view){	
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
