/*
 * Edits a free-text description for the search request. The EditText is filled from the request's
 * "descriptif" value when that is non-empty, and otherwise shows a hint. Validation stores the
 * full text and a preview of at most 15 characters under "descriptif", then returns the Requete
 * under "requete" with RESULT_OK and finishes.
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

public class ChoixDescriptifActivity extends SuperActivity {

	private EditText divCommentaire;
	private Requete request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_choix_descriptif);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);

		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_choix_descriptif));

		addBoutonBas();

		divCommentaire = (EditText) findViewById(R.id.TextDescriptif);

		request = getIntent().getParcelableExtra("requete");

		// An absent key and an empty value both lead to the hint.
		if (request.get("descriptif") != null
				&& !request.get("descriptif").equals("")) {
			divCommentaire.setText(request.get("descriptif"));
		} else {
			divCommentaire.setHint("Saisir le descriptif de votre annonce");
		}

		Button b = (Button) findViewById(R.id.btnValiderDescriptif);

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent output = new Intent();

				String descriptif = getDescriptif();
				// This caps the preview at 15 characters while keeping substring in range for
				// shorter or empty text.
				int max = Math.min(descriptif.length(), 15);
				String display = descriptif.substring(0, max);

				if (display.length() > 0) {
					// Line breaks become "-", so the preview stays on one line.
					display = display.replaceAll("\n", "-");
				}

				// The value is the complete text, and the third argument is the shortened preview.
				request.put("descriptif", getDescriptif(), display);

				output.putExtra("requete", request);
				setResult(SuperActivity.RESULT_OK, output);

				finish();

			}

		});

	}

	/**
	 * Returns the live content of the EditText.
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
