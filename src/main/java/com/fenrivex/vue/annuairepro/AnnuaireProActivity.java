/*
 * Shows a paged list of professional clients for a department chosen on another screen, loading
 * each page in a background task. onResume reads the department from the current intent, which
 * onNewIntent keeps up to date. When the department differs from the last one shown, it resets the
 * page counter, clears the list and loads again. Each page is appended to listeClients, which
 * backs the adapter. A sentinel client at the end loads the next page when tapped, while any other
 * row opens the client detail screen with its row id.
 */
package com.fenrivex.vue.annuairepro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Client;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;

import java.util.ArrayList;
import java.util.List;

public class AnnuaireProActivity extends SuperActivity {

	private TextView textViewActivityTitleText;
	private ProgressDialog progressDialog;
	private IModelXML model;

	private ListView listViewClients;
	private List<Client> listeClients;
	private Client clientMoreClients;
	private ListViewAnnuaireProAdapter adapter;

	private String idDepartement;
	private String idDepartementPrec;
	private int numPage;
	/**
	 * Set to true by loadContent for a new department and afterwards by each page result.
	 * loadMoreData starts nothing while it is false.
	 */
	private boolean moreDataToLoad;

	private final String EXTRA_IDDEPARTEMENT = "idDepartement";
	private final String EXTRA_IDCLIENT = "idClient";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_annuaire_pro);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_annuaire_pro));

		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutAnnuairePro);
		lt.addView(listeBoutonBas.getView());

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Chargement...");

		model = ModelXML.getInstance();

		idDepartement = null;
		idDepartementPrec = null;

		listeClients = new ArrayList<Client>();
		// Sentinel row with id -1. The click handler recognises it by identity, and it stays as
		// the last element only while more pages may exist.
		clientMoreClients = new Client(-1, null, "Plus de professionnels...", null, null, null, null, null, null, null, null, null, null);
		adapter = new ListViewAnnuaireProAdapter(this, listeClients, clientMoreClients);

		listViewClients = (ListView) findViewById(R.id.listViewAnnuairePro);
		listViewClients.setAdapter(adapter);

		listViewClients.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Compared by reference, so only this sentinel instance triggers paging.
				if (adapter.getItem(position) == clientMoreClients) {
					loadMoreData();
				} else {
					// Open the detail of the clicked client
					Intent intent = new Intent(AnnuaireProActivity.this, AnnuaireProClientDetailActivity.class);
					intent.putExtra(EXTRA_IDCLIENT, id);
					startActivityForResult(intent, 0);
					
					overridePendingTransition(R.anim.aun, R.anim.adeux);
				}
			}
		});
		
		listViewClients.setEmptyView(findViewById(R.id.empty));

		// moreDataToLoad still holds its default false here, so this call starts no task. The
		// first page is loaded through onResume and loadContent.
		loadMoreData();

	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		// Stores the new intent so that the following onResume reads its department in
		// loadContent.
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadContent();
	}

	protected void loadContent() {

		Intent intent = getIntent();
		if (intent != null) {
			idDepartement = intent.getStringExtra(EXTRA_IDDEPARTEMENT);
		}

		// Si c'est un nouveau département
		if (!idDepartement.equals(idDepartementPrec)) {

			// Remembering the department lets later resumes with the same department skip
			// reloading and keep the pages already shown.
			idDepartementPrec = idDepartement;
			// The task increments the counter before fetching, so resetting it to 0 makes the
			// first request ask for page 1.
			numPage = 0;
			moreDataToLoad = true;
			if (idDepartement != null && idDepartement.length() > 0) {
				textViewActivityTitleText.setText(getString(R.string.title_activity_annuaire_pro) + " (" + idDepartement + ")");
			} else {
				textViewActivityTitleText.setText(getString(R.string.title_activity_annuaire_pro));
			}
			// The list is cleared before the new task starts, so the new department's clients are
			// not appended after the old ones.
			listeClients.clear();
			loadMoreData();
			listViewClients.setSelection(0);

		}

	}

	/**
	 * Synchronized on the activity, which is the same lock the task holds while it bumps numPage
	 * and fetches.
	 */
	public synchronized void loadMoreData() {
		if (moreDataToLoad) {
			new LoadDataListeClients().execute();
		}
	}

	private class LoadDataListeClients extends AsyncTask<Void, Void, Void> {

		private List<Client> clients;

		@Override
		protected void onPreExecute() {
			if (!progressDialog.isShowing())
				progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// numPage is incremented and used under the activity lock, so two tasks running at
			// once request different pages.
			synchronized (AnnuaireProActivity.this) {
				numPage++;
				clients = model.getListeClientsPro(idDepartement, numPage);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void p) {

			// The sentinel is removed first so the new clients go in ahead of it, not after it.
			listeClients.remove(clientMoreClients);
			
			// addAll returns true only when clients is non-empty, so an empty page stops further
			// loading.
			moreDataToLoad = listeClients.addAll(clients);
			
			// A page of 20 or more re-adds the sentinel at the end. A shorter page is treated as
			// the last one and leaves it off.
			if(clients.size()>=20) listeClients.add(clientMoreClients);
			
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			displayContent();

		}
	}

	protected void displayContent() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.annuaire, menu);
		return true;
	}

	/**
	 * Only plays the return animation; the returned data is not read.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode indique quelle activité est lancée, resultCode ce que
		// l'activité a renvoyé
		overridePendingTransition(R.anim.animationleftright, R.anim.animationrightleft);
	}
}
