/*
 * Opens a dialog asking for one search criterion, then writes the typed value into both the
 * matching FieldRecherche row of the adapter and the Requete, and warns when a min/max pair
 * becomes inconsistent. ouvrirModale builds the dialog; its Go button calls doThingsWithValue,
 * which updates the row and request, refreshes the adapter, then runs the price and year checks
 * through verifierCoherence.
 */
package com.fenrivex.vue.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.adapters.AdapterWithGetItemById;
import com.fenrivex.vue.adapters.FieldRecherche;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OuvrirModale {

	/**
	 * nbChiffre caps the input length in both branches; isChiffre only decides whether the input
	 * type stays as the layout defines it or is forced to plain text.
	 */
	public static void ouvrirModale(final boolean isChiffre, final int nbChiffre, final String titre, final String phraseAvant,
			final String phraseApres, final String requestKey, final int idActivity, final Context context,
			final Requete requete, final AdapterWithGetItemById adapter) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_go_nogo_input);

		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(titre);

		final EditText input = (EditText) dialog.findViewById(R.id.input);
		if (isChiffre == true) {
			final InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(nbChiffre);
			input.setFilters(FilterArray);
		} else {
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			final InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(nbChiffre);
			input.setFilters(FilterArray);
		}

		final Button buttonNogo = (Button) dialog.findViewById(R.id.buttonNogo);
		buttonNogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});

		final Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The row shows the value wrapped in phraseAvant and phraseApres while the request
				// receives the bare value; for example "15000" with an empty phraseAvant and
				// phraseApres " €" displays "15000 €".
				doThingsWithValue(requete, adapter, idActivity, phraseAvant + input.getText().toString() + phraseApres, input.getText().toString(),
						requestKey, context);
				dialog.dismiss();
			}
		});
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		dialog.show();
	}

	/**
	 * id is the adapter item id. Null, empty or "-1" clears the row and removes requestname from
	 * the request; any other value is stored URL-encoded in UTF-8 together with its display text.
	 */
	private static void doThingsWithValue(final Requete request, final AdapterWithGetItemById adapter, final int id, final String valueToDisplay,
			final String value, final String requestname, final Context context) {
		FieldRecherche fr = adapter.getItemById(id);
		if (fr != null) {
			if (value == null || value.equals("") || value.equals("-1")) {
				fr.setValueChamps("");
				request.remove(requestname);
			} else {
				fr.setValueChamps(valueToDisplay);
				try {
					request.put(requestname, URLEncoder.encode(value, "utf-8"), valueToDisplay);
				} catch (final UnsupportedEncodingException e) {
					fr.setValueChamps("");
					request.remove(requestname);
				}
			}
		}
		// The refresh and both checks run even when no row matches id.
		adapter.notifyDataSetChanged();
		VerifierCoherencePrix(request, context);
		VerifierCoherenceAnnee(request, context);
	}

	private static void verifierCoherence(final String field1, final String field2, final String message,
			final Requete request, final Context context) {
		if (request.get(field1) != null && request.get(field2) != null && request.get(field1) != ""
				&& request.get(field2) != "") {
			// Both stored values must parse as int, or parseInt throws; for example prix_max
			// "10000" with prix_min "20000" gives min 20000 > max 10000 and shows the warning.
			final int max = Integer.parseInt(request.get(field1));
			final int min = Integer.parseInt(request.get(field2));
			if (min > max) {
				ModalOk.displayModalOk(context, message);
			}
		}
	}

	private static void VerifierCoherencePrix(final Requete requete, final Context context) {
		verifierCoherence("prix_max", "prix_min", "Attention, votre sélection de prix est incohérente",
				requete, context);
	}

	private static void VerifierCoherenceAnnee(final Requete requete, final Context context) {
		verifierCoherence("annee_max", "annee_min", "Attention, votre sélection d'année est incohérente",
				requete, context);
	}
}
