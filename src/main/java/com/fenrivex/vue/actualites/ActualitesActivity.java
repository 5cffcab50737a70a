/*
 * Shows a paged news list. onCreate builds the title and bottom bar, creates a sentinel "Plus
 * d'actualités" item and binds a LazyAdapter to a CopyOnWriteArrayList. It then requests the first
 * page. Each loadMoreData starts a LoadDataActualites task, which raises numPage and fetches that
 * page under the activity's lock. On the UI thread the task moves the sentinel to the end and
 * notifies the adapter. Tapping the sentinel loads another page, and tapping any other row opens
 * ActualiteDetailActivity with that row's id.
 */
package com.fenrivex.vue.actualites;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Actualite;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.LazyAdapter;
import com.fenrivex.vue.adapters.ListeBoutonBas;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActualitesActivity extends SuperActivity {
	/**
	 * Must match the key ActualiteDetailActivity reads.
	 */
	private final String EXTRA_IDACTUALITE = "idActualite";
	private ListView listViewActualites;
	private List<Actualite> listeActualites;
	private LazyAdapter adapter;
	private IModelXML model;
	/**
	 * Stays 0 until the first task runs, which raises it to 1 before fetching.
	 */
	private int numPage;
	/**
	 * Recognised by reference (==) in the click listener and the adapter, not by its -1 id.
	 */
	private Actualite actualiteMoreActualites;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_actualites);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
        
        TextView textViewActivityTitleText = (TextView)findViewById(R.id.activity_title_text);
        textViewActivityTitleText.setText(getString(R.string.title_activity_actualites));
        
        ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutActualites);
		lt.addView(listeBoutonBas.getView());
		
		model = ModelXML.getInstance();
		
		actualiteMoreActualites = new Actualite(-1, "Plus d'actualités", "", null, "", "", "");
		numPage = 0;
		// Shared with the adapter, which reads it while onPostExecute removes and appends items.
		listeActualites = new CopyOnWriteArrayList<Actualite>();
		listViewActualites = (ListView) findViewById(R.id.listViewActualites);
		adapter = new LazyAdapter(this, listeActualites, actualiteMoreActualites);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Chargement...");
		
		listViewActualites.setAdapter(adapter);
		listViewActualites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// if we click on the last item, we load new data
				if (adapter.getItem(position)==actualiteMoreActualites) // if we clicked on the "more annonce" button.
					loadMoreData();
				else {
					Intent intent = new Intent(ActualitesActivity.this, ActualiteDetailActivity.class);
					// The id comes from the adapter's getItemId, which is the news item's
					// getIdActualite.
					intent.putExtra(EXTRA_IDACTUALITE, id);
					startActivityForResult(intent, 0);
					
					overridePendingTransition(R.anim.aun, R.anim.adeux);
				}
					
			}
		});
		
		// the first call to load more data and display it to the user
		loadMoreData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only plays the return animation; requestCode, resultCode and data are ignored.
		overridePendingTransition(com.fenrivex.R.anim.animationleftright, com.fenrivex.R.anim.animationrightleft);
	}
	
	public void onBackPressed(View view) {
		this.onBackPressed();
	}
	
	@Override
	 public void onBackPressed(){
		 // Back never calls super, so instead of finishing directly it starts MainActivity with
		 // FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an existing MainActivity in
		 // the task.
		 Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
		 myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(myIntent);
	 }
	
	/**
	 * Load more data from the server.
	 */
	public synchronized void loadMoreData() {
		// Synchronized on the activity, the same lock that doInBackground takes around the page
		// counter.
		new LoadDataActualites().execute();
	}
	
	/**
	 * Display the data to the user interface.
	 */
	protected void displayContent() {
		// notify the we have added new data
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Class which interrogate asynchronously the web service.
	 */
	private class LoadDataActualites extends AsyncTask<Void, Void, Void> {
		private List<Actualite> listeActualitesResAsync;
		
		@Override
		protected void onPreExecute() {
			// display a progress dialog
			if (!progressDialog.isShowing())
				progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Raising the page and fetching under one lock gives each task its own page number;
			// two tasks started from page 1 fetch pages 2 and 3.
			synchronized (ActualitesActivity.this) {
				numPage++;
				listeActualitesResAsync = model.getListeActualite(numPage);
			}
			
			return null;
		}

		/**
		 * Removing the sentinel before addAll keeps it last. It is added back only for a full
		 * page: 20 results restore it, while 12 end the list with no "more" row.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// remove the more annonce button
			listeActualites.remove(actualiteMoreActualites);
			
			// add data returned from the service
			listeActualites.addAll(listeActualitesResAsync);
			
			// add the more annonce button if we have enough data
			if (listeActualitesResAsync.size() >= 20)
				listeActualites.add(actualiteMoreActualites);
			
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			// display the new data
			displayContent();
		}
	}
}
