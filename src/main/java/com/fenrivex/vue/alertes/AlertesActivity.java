/*
 * Lets the user build an alert from search criteria shown as list rows, then send it. A Requete
 * held in request collects every criterion. Picker activities receive it as the "requete" extra
 * and return an edited copy, which onActivityResult stores before refreshAdapter redraws that row.
 * Price and mileage are typed into a dialog and written through SelectionItemString instead.
 * corresp maps each row id to its request key. creerAlerte posts the alert only when the request
 * passes isAlerteFromFormAnnonce(false); otherwise it shows a modal.
 */
package com.fenrivex.vue.alertes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.FieldRecherche;
import com.fenrivex.vue.adapters.ListViewAlerteAdapter;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.rechercheAnnonce.ChoixAnneeMinActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixCategorieActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixEnergieActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixMarqueActivity;
import com.fenrivex.vue.utils.ModalOk;

import java.util.HashMap;

public class AlertesActivity extends SuperActivity {

	/**
	 * Row ids of the criteria list. They also serve as request codes for startActivityForResult
	 * and as keys of corresp, so each value must stay unique.
	 */
	public static final int SELECTION_CATEGORIE = 10;
	public static final int SELECTION_SERIE = 11;
	public static final int SELECTION_MARQUE = 12;
	public static final int SELECTION_PRIX = 13;
	public static final int SELECTION_ENERGIE = 14;
	public static final int SELECTION_KM = 15;
	public static final int SELECTION_ANNEE_MIN = 16;

	final Context context = this;
	private Requete request;
	/**
	 * Maps a row id to the request key that refreshAdapter reads back, e.g. SELECTION_PRIX to
	 * "prix_max".
	 */
	private SparseArray<String> corresp;
	private HashMap<String, String> alerteMap;
	private ListView listView;

	/**
	 * Returns false for null instead of calling the matcher. Otherwise the whole text must match
	 * the platform email pattern, not just a part of it.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Writes a typed value into both the row display and the request. A null or empty value clears
	 * the row text and removes the key. Any other value makes the row show valueToDisplay while
	 * the request stores value alongside it. The adapter is notified in every case so the list
	 * redraws.
	 */
	public void SelectionItemString(int id, String valueToDisplay, String value, String requestname) {
		FieldRecherche fr = ((ListViewAlerteAdapter) listView.getAdapter()).getItemById(id);
		if (fr == null) {
			fr = new FieldRecherche(-1, "", "", "");
		} else {
			if (value == null || value.equals("")) {
				// affichage
				fr.setValueChamps("");
				// requete
				request.remove(requestname);
			} else {
				// affichage
				fr.setValueChamps(valueToDisplay);
				// requete
				request.put(requestname, value, valueToDisplay);
			}
		}
		((ListViewAlerteAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Shows an input dialog whose text is capped at nbChiffre characters. On confirm, the raw text
	 * goes to the request and prefix + text + suffix goes to the row, so a price of 15000 is shown
	 * as "~15000 €".
	 */
	private void ouvrirModale(Boolean isChiffre, int nbChiffre, String title, final String prefix, final String suffix, final String requestKey,
			final int idActivity) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_go_nogo_input);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(title);

		final EditText input = (EditText) dialog.findViewById(R.id.input);
		// The numeric branch only limits the length and keeps the layout's input type. The other
		// branch switches to plain text before applying the same limit.
		if (isChiffre) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(nbChiffre);
			input.setFilters(FilterArray);
		} else {
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(nbChiffre);
			input.setFilters(FilterArray);
		}

		Button buttonNogo = (Button) dialog.findViewById(R.id.buttonNogo);
		// if button is clicked, close the custom dialog
		buttonNogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
		// if button is clicked, rafraichir donnée
		buttonGo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming an empty input passes "" to SelectionItemString, which clears the
				// criterion rather than storing an empty value.
				SelectionItemString(idActivity, prefix + input.getText().toString() + suffix, input.getText().toString(), requestKey);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Redraws one row from the request, not from the picker's result directly. The key comes from
	 * corresp. A missing, empty or "-1" value leaves the row blank; otherwise the row shows the
	 * stored display text.
	 */
	private void refreshAdapter(int requestCode) {
		FieldRecherche fr = ((ListViewAlerteAdapter) listView.getAdapter()).getItemById(requestCode);
		if (fr == null) {
			fr = new FieldRecherche(-1, "", "", "");
		} else {
			String key = corresp.get(requestCode);
			System.out.println(key);
			String value = request.get(key);
			String value2Display = request.getDisplay(key);
			if (value == null || value.equals("") || value.equals("-1")) {
				// affichage
				fr.setValueChamps("");
			} else {
				// affichage
				fr.setValueChamps(value2Display);
			}
		}
		((ListViewAlerteAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_alertes);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_alertes));

		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutAlertes);
		lt.addView(listeBoutonBas.getView());

		// A new request is built on each creation and nothing is restored from savedInstanceState,
		// so criteria chosen earlier do not survive a recreated activity.
		request = new Requete();
		progressDialog = new ProgressDialog(this);

		corresp = new SparseArray<String>();
		corresp.put(SELECTION_CATEGORIE, "categorie");
		corresp.put(SELECTION_SERIE, "serie");
		corresp.put(SELECTION_MARQUE, "marque");
		corresp.put(SELECTION_PRIX, "prix_max");
		corresp.put(SELECTION_ENERGIE, "energie");
		corresp.put(SELECTION_KM, "km");
		corresp.put(SELECTION_ANNEE_MIN, "annee_min");

		Button bAlerte = (Button) findViewById(R.id.buttonLancerAlerte);
		bAlerte.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				creerAlerte();
			}
		});

		listView = (ListView) findViewById(R.id.listAlerte);
		ListViewAlerteAdapter adapter = new ListViewAlerteAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The item id, not the position, selects the action, so the adapter's ids must
				// equal the SELECTION_ constants.
				final int requestCode = (int) parent.getItemIdAtPosition(position);
				switch (requestCode) {
				case SELECTION_CATEGORIE:
					Intent myIntent = new Intent(AlertesActivity.this, ChoixCategorieActivity.class);
					// Each picker gets the current request and returns an edited copy under the
					// same extra. "AllAccepted" false is passed to the category, brand and energy
					// pickers but not to the year picker.
					myIntent.putExtra("requete", request);
					myIntent.putExtra("AllAccepted", false);

					startActivityForResult(myIntent, requestCode);
					break;
				case SELECTION_MARQUE:
					myIntent = new Intent(AlertesActivity.this, ChoixMarqueActivity.class);
					myIntent.putExtra("requete", request);
					myIntent.putExtra("AllAccepted", false);

					startActivityForResult(myIntent, requestCode);

					break;
				case SELECTION_ENERGIE:
					myIntent = new Intent(AlertesActivity.this, ChoixEnergieActivity.class);
					myIntent.putExtra("requete", request);
					myIntent.putExtra("AllAccepted", false);

					startActivityForResult(myIntent, SELECTION_ENERGIE);

					break;
				case SELECTION_PRIX:
					// Price accepts up to 8 characters and mileage up to 6. Both are stored under
					// the keys corresp uses, so refreshAdapter can redraw them later.
					ouvrirModale(true, 8, "Budget", "~", " €", "prix_max", SELECTION_PRIX);
					break;
				case SELECTION_KM:
					ouvrirModale(true, 6, "Kilométrage maximum", "", " kms", "km", SELECTION_KM);
					break;
				case SELECTION_ANNEE_MIN:
					myIntent = new Intent(AlertesActivity.this, ChoixAnneeMinActivity.class);
					myIntent.putExtra("requete", request);

					startActivityForResult(myIntent, SELECTION_ANNEE_MIN);
					break;
				}
			}
		});

	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back goes to MainActivity with CLEAR_TOP rather than just finishing, which removes the
		// activities stacked above it.
		Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request is replaced only when an intent comes back, whatever the result code. With
		// no intent, e.g. a picker left with back, the current request is kept.
		if (data != null) {
			request = data.getParcelableExtra("requete");
			refreshAdapter(requestCode);
		}
	}

	private void creerAlerte() {
		// The alert is posted only when isAlerteFromFormAnnonce(false) accepts the request. The
		// message names brand and model as the minimum fields.
		if (request.isAlerteFromFormAnnonce(false)) {
			alerteMap = request.getAlerteFromFormAnnonce();
			new AsyncPosterAlerte(this, alerteMap).execute();
		} else {
			ModalOk.displayModalOk(this, "Veuillez remplir les champs : Marque et Modèle au minimum");
		}
	}
}
