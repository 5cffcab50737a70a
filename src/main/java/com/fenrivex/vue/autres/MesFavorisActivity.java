package com.fenrivex.vue.autres;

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
import com.fenrivex.modele.concreteEntities.DetailAnnonce;
import com.fenrivex.modele.local.MesFavoris;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.affichageannonces.AffichageDetailAnnonceActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Permet à un utilisateur de gérer une liste d'annonces de type favoris.
 */
public class MesFavorisActivity extends SuperActivity {
	
	private List<Long> listIdAnnonces;
	private Map<Long, DetailAnnonce> mapAnnonces;
	private Set<Long> storedFavoris;
	private IModelXML modele;
	private ListViewMesFavorisAdapter adapter;
	private ListView listViewAnnonces;
	private ProgressDialog progressDialog;
	private boolean modification;
	private final String EXTRA_IDANNONCE = "idAnnonce";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Build and show customized title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mes_favoris);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(
				R.id.activity_title_text);
		textViewActivityTitleText.setText(
				getString(R.string.title_activity_mes_favoris));
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutMesFavoris);
		lt.addView(listeBoutonBas.getView());
		
		// Objects creation.
		modele = ModelXML.getInstance();
		// CopyOnWriteArrayList lets the load read this list while the UI thread changes it, since its
		// loops read a snapshot and cannot throw ConcurrentModificationException.
		listIdAnnonces = new CopyOnWriteArrayList<Long>();
		mapAnnonces = new HashMap<Long, DetailAnnonce>();
		adapter = new ListViewMesFavorisAdapter(this, listIdAnnonces, mapAnnonces);
		progressDialog = new ProgressDialog(this);
		
		// Initialisation annonces.
		progressDialog.setMessage("Chargement de vos favoris...");
		listViewAnnonces =
				(ListView) findViewById(R.id.listViewMesFavoris);
		listViewAnnonces.setAdapter(adapter);
		listViewAnnonces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MesFavorisActivity.this,
						AffichageDetailAnnonceActivity.class);
				intent.putExtra(EXTRA_IDANNONCE, id);
				// No FLAG_ACTIVITY_CLEAR_TOP here, so each click opens a new detail screen on top
				// of the stack.
				startActivity(intent);
			}
			
		});
		listViewAnnonces.setEmptyView(findViewById(R.id.empty));
	}
	
	/*
	 * Réagit au clic sur un bouton de retour de la vue.
	 * @param view bouton cliqué.
	 */
	public void onBackPressed(View view) {
		this.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up favourites added or removed on other screens.
		loadContent();
	}
	
	/*
	 * Charge tout le contenu de la page à partir de la mémoire de l'appareil.
	 * </p>Les favoris sont chargés depuis le téléphone.
	 * Pour les charger depuis le serveur, voir {@link loadMoreData()}.
	 */
	protected void loadContent() {
		// Runs on the UI thread without the activity lock, which a load holds during its network
		// calls. Each load keeps the set it was started with, so a new set does not change it.
		storedFavoris = MesFavoris.loadMesFavoris(
				getApplicationContext());
		loadMoreData();
	}
	
	/*
	 * Charge les annonces directement sur le serveur.
	 */
	protected void loadMoreData() {
		new LoadDataAnnonces().execute();
	}

	@Override
	protected void onDestroy() {
		// A load still running must not leave its dialog on the closed screen's window.
		if (progressDialog.isShowing()) progressDialog.dismiss();
		super.onDestroy();
	}
	
	/*
	 * Met à jour l'affichage des données de la page.
	 */
	protected void displayContent() {
		adapter.notifyDataSetChanged();
		if (!listIdAnnonces.isEmpty())
			listViewAnnonces.setSelection(0);
	}
	
	/*
	 * Charge les annonces favorites sur le serveur avec refresh de la vue s'il
	 * y a eu des modifications depuis le téléphone.
	 */
	private class LoadDataAnnonces extends AsyncTask<Void, Void, Void> {
		
		// The background work only reads the shown list and map: what it finds to remove or add is
		// applied in onPostExecute, on the UI thread, before the adapter is notified.
		private final Set<Long> favoris = storedFavoris;
		private final Set<Long> supprimees = new HashSet<Long>();
		private final Map<Long, DetailAnnonce> ajoutees = new LinkedHashMap<Long, DetailAnnonce>();
		
		@Override
		protected void onPreExecute() {
			// A load started while another still shows the dialog does not show it again.
			if (!progressDialog.isShowing()) progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			synchronized (MesFavorisActivity.this) {
				modification = false;
				
				// On efface les annonces venant d'être supprimées.
				for (Long idAnnonce : listIdAnnonces) {
					if (!favoris.contains(idAnnonce)) {
						supprimees.add(idAnnonce);
						modification = true;
					}
				}
				
				// On ajoute les annonces venant d'être ajoutées.
				for (Long idAnnonce : favoris) {
					if (!listIdAnnonces.contains(idAnnonce)) {
						DetailAnnonce annonce =
								modele.getDetailAnnonce(idAnnonce.intValue());
						if (annonce == null) {
							// An id the server returns no ad for is passed to
							// MesFavoris.setUnsetFavori and never enters the list. It still counts
							// as a change.
							MesFavoris.setUnsetFavori(getApplicationContext(), idAnnonce);
						} else {
							ajoutees.put(idAnnonce, annonce);
						}
						modification = true;
					}
				}				
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void p) {
			// The dialog is dismissed every time, but the list is redrawn only when the merge
			// added or removed something.
			if (progressDialog.isShowing()) progressDialog.dismiss();
			listIdAnnonces.removeAll(supprimees);
			mapAnnonces.keySet().removeAll(supprimees);
			for (Map.Entry<Long, DetailAnnonce> ajout : ajoutees.entrySet()) {
				// An earlier load may have added it meanwhile.
				if (!listIdAnnonces.contains(ajout.getKey())) {
					listIdAnnonces.add(ajout.getKey());
					mapAnnonces.put(ajout.getKey(), ajout.getValue());
				}
			}
			if (modification) {
				displayContent();
			}
		}
	}
}
