/*
 * Lists departments from the model below a header image, with an "all departments" entry first,
 * and opens the professional directory for the tapped entry. The list is read synchronously from
 * the model in onCreate. The chosen department's id goes to AnnuaireProActivity as the
 * "idDepartement" extra, which that screen reads when it resumes.
 */
package com.fenrivex.vue.annuairepro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Departement;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;

import java.util.ArrayList;
import java.util.List;

public class AnnuaireProChoixDepartementActivity extends SuperActivity {

	private ListView listView;

	private IModelXML model;
	private List<Departement> listeDepartements;
	private Departement departementTousDepartements;

	private ArrayAdapter<Departement> adapter;
	private final String EXTRA_IDDEPARTEMENT = "idDepartement";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_annuaire_pro_choix_departement);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_annuaire_pro_choix_departement));

		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutAnnuaireProChoixDepartement);
		lt.addView(listeBoutonBas.getView());

		model = ModelXML.getInstance();
		// The all-departments entry has an empty id, which AnnuaireProActivity treats as no
		// department when building its title.
		departementTousDepartements = new Departement("", "", "Tous departements");

		listeDepartements = new ArrayList<Departement>();
		listeDepartements.addAll(model.getDepartements());
		// Inserted at index 0 after the model's departments are added, so it always appears first.
		listeDepartements.add(0, departementTousDepartements);

		adapter = new ArrayAdapter<Departement>(this, R.layout.list_item_fleche, R.id.text, listeDepartements);
		listView = (ListView) findViewById(R.id.listViewAnnuaireProChoixDepartement);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with the list as parent but not attached, so the list's layout params apply.
		// Passing false as the last argument of addHeaderView makes the header unclickable.
		LinearLayout header = (LinearLayout) inflater.inflate(R.layout.list_row_header_image_annuaire, listView, false);
		listView.addHeaderView(header, null, false);
		

		View bottomView = new View(this);
		// An empty, unselectable footer. Headers and footers are added before setAdapter, which
		// older platform versions require.
		listView.addFooterView(bottomView, null, false);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// With the header at position 0, tapping position 1 gives adapter item 0, the
				// all-departments entry with its empty id.
				Intent intent = new Intent(AnnuaireProChoixDepartementActivity.this, AnnuaireProActivity.class);
				// position - 1 to skip the header row
				intent.putExtra(EXTRA_IDDEPARTEMENT, adapter.getItem(position-1).getIdDep());
				startActivityForResult(intent, 0);
				
				// Entry animation. onActivityResult plays the reverse pair when the directory
				// returns.
				overridePendingTransition(R.anim.aun, R.anim.adeux);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode indique quelle activité est lancée, resultCode ce que
		// l'activité a renvoyé
		overridePendingTransition(R.anim.animationleftright, R.anim.animationrightleft);
	}
}
