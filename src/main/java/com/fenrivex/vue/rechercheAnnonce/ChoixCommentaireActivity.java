/*
 * Edits a free-text comment for the search request. The EditText is filled from the request's
 * "commentaire" value when that is non-empty, and otherwise shows a hint. The validate button
 * stores the full text plus a short preview under "commentaire", returns the Requete under
 * "requete" with RESULT_OK and finishes.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;

public class ChoixCommentaireActivity extends SuperActivity {

	private EditText divCommentaire;
	private Requete request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_choix_commentaire);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);

		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_choix_commentaire));

		addBoutonBas();

		divCommentaire = (EditText) findViewById(R.id.TextDescriptif);

		request = getIntent().getParcelableExtra("requete");

		// An absent key and an empty string are treated alike, and both show the hint instead of
		// text.
		if (request.get("commentaire") != null
				&& !request.get("commentaire").equals("")) {
			divCommentaire.setText(request.get("commentaire"));
		} else {
			divCommentaire.setHint("Saisir le descriptif de votre annonce");
		}

		Button b = (Button) findViewById(R.id.btnValiderDescriptif);

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent output = new Intent();

				String descriptif = getDescriptif();
				// Math.min keeps substring in range for text shorter than 15 characters, and empty
				// text gives an empty preview.
				int max = Math.min(descriptif.length(), 15);
				String display = descriptif.substring(0, max);

				if (display.length() > 0) {
					// Newlines become dashes in the preview, so "Bon état\nPeu servi" gives "Bon
					// état-Peu se".
					display = display.replaceAll("\n", "-");
				}

				// The full text goes in as the value, and the truncated preview goes in as the
				// third argument.
				request.put("commentaire", getDescriptif(), display);

				output.putExtra("requete", request);
				setResult(SuperActivity.RESULT_OK, output);

				finish();

			}

		});

	}

	/**
	 * Reads the current EditText content each time it is called.
	 */
	public String getDescriptif() {
		return divCommentaire.getText().toString();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void onBackPressed(View view){	
		onBackPressed();
	}
}
