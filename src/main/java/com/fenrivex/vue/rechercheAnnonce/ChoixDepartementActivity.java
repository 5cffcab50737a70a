/*
 * Lets the user choose a department and, through a yes/no dialog, whether to add its neighbouring
 * departments to the search request. onCreate lists the departments from ModelXML with an "all
 * departments" entry first, and passes each tap to ItemClicked. ItemClicked either clears both
 * department keys at once, or opens the dialog, whose buttons set departement_limitrophe and
 * departement. The edited Requete then goes back under "requete" with RESULT_OK.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Departement;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;

import java.util.ArrayList;

public class ChoixDepartementActivity extends SuperActivity {

	private ListView lv;

	private ArrayAdapter<Departement> adapter;
	private IModelXML modele;
	private Requete request;

	/**
	 * The returned Intent is final, so that the two anonymous button listeners can capture it
	 * along with d.
	 */
	public void ItemClicked(final Departement d) {

		// intent is the final, output
		final Intent output = new Intent();

		// An empty id marks the sentinel entry added in onCreate.
		if (d.getIdDep().equals("")) {
			// The user chose "all departments"
			request.remove("departement");
			// Both keys are removed, so that no neighbour flag is left once the department filter
			// is cleared.
			request.remove("departement_limitrophe");

			output.putExtra("requete", request);
			setResult(SuperActivity.RESULT_OK, output);
			finish();

		} else {

			// We create a custom dialog
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog layout must provide the text and the buttonGo and buttonNogo views looked
			// up below.
			dialog.setContentView(R.layout.modal_go_nogo);

			// Content
			TextView t = (TextView) dialog.findViewById(R.id.text);
			t.setText("Ajouter les départements limitrophes ?");

			// Condition canceled
			Button buttonNogo = (Button) dialog.findViewById(R.id.buttonNogo);
			buttonNogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// We prepare the value to pass back
					String returnvalue = "";

					// The flag is stored as the string "false", not as a boolean.
					request.put("departement_limitrophe",
							String.valueOf(false));

					// Dismissed before finish() so the dialog window is not left attached to a
					// finishing activity.
					dialog.dismiss();

					// With "No", returnvalue is empty, so the third argument is just the
					// department name.
					request.put("departement", d.getIdDep(),
							d.getNomDep() + returnvalue);
					output.putExtra("requete", request);
					setResult(SuperActivity.RESULT_OK, output);

					finish();
				}
			});

			// Condition accepted
			Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
			buttonGo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// We prepare the value to pass back
					String returnvalue = " +Lim.";

					// Stored as the string "true".
					request.put("departement_limitrophe",
							String.valueOf(true));

					dialog.dismiss();

					// With "Yes", " +Lim." is added to the name, so a department named X gives "X
					// +Lim." as the third argument.
					request.put("departement", d.getIdDep(),
							d.getNomDep() + returnvalue);
					output.putExtra("requete", request);
					setResult(SuperActivity.RESULT_OK, output);

					finish();
				}
			});
			// The result is set only when a dialog button is pressed, not when the dialog is
			// shown.
			dialog.show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_choix_departement);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);

		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_choix_departement));

		addBoutonBas();

		lv = (ListView) findViewById(R.id.listViewChoixItem);

		modele = ModelXML.getInstance();

		request = getIntent().getParcelableExtra("requete");

		final ArrayList<Departement> listDepartements = (ArrayList<Departement>) modele
				.getDepartements();

		// Built with empty strings except the last argument, so getIdDep() returns "" and
		// ItemClicked treats it as "all departments".
		listDepartements.add(0, new Departement("", "", "Tous departements"));

		adapter = new ArrayAdapter<Departement>(this, R.layout.list_item,
				R.id.product_name, listDepartements);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Departement d = (Departement) parent.getItemAtPosition(position);
				// All the choice logic lives in ItemClicked, because a non-sentinel tap needs the
				// dialog before it can return.
				ItemClicked(d);

			}

		});

	}

	/**
	 * Takes a View so a layout click can reach the back behaviour.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
