package com.fenrivex.vue.autres;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Alerte;
import com.fenrivex.modele.concreteEntities.DetailAnnonce;
import com.fenrivex.modele.local.MesAnnoncesAlertes;
import com.fenrivex.modele.local.MonJeton;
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
 * Permet à un utilisateur de gérer ses alertes de nouvelles annonces.
 */
public class MesAlertesActivity extends SuperActivity {
	
	private List<Alerte> alertes;
	private Map<Long, DetailAnnonce> mapAnnoncesAlertes;
	private List<Long> listIdAnnoncesAlertes;
	private Set<Long> storedAnnoncesAlertes;
	private IModelXML modele;
	private ListViewMesAlertesAdapter alertesAdapter;
	private ListViewMesAnnoncesAlertesAdapter annoncesAlertesAdapter;
	private ListView listViewAlertes;
	private TextView textViewAnnoncesAlertes;
	private ListView listViewAnnoncesAlertes;
	private ProgressDialog progressDialog;
	private boolean modification;
	private static final String EXTRA_IDANNONCE = "idAnnonce";
	private static final String TEXTVIEW_ANNONCESALERTES =
			"Annonces li\u00e9es aux alertes";

	/**
	 * Requests the custom title, builds empty lists and adapters, and wires both lists. Content
	 * arrives only from onResume, never from here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Build and show customized title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Android requires requestWindowFeature before setContentView and setFeatureInt after it.
		// Changing this order breaks the custom title bar.
		setContentView(R.layout.activity_mes_alertes);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(
				R.id.activity_title_text);
		textViewActivityTitleText.setText(
				getString(R.string.title_activity_mes_alertes));
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutMesAlertes);
		lt.addView(listeBoutonBas.getView());
		
		// Objects creation.
		modele = ModelXML.getInstance();
		// CopyOnWriteArrayList lets the background load walk these lists while the UI thread changes
		// them, because its loops read a snapshot. A plain ArrayList would throw
		// ConcurrentModificationException there.
		alertes = new CopyOnWriteArrayList<Alerte>();
		listIdAnnoncesAlertes = new CopyOnWriteArrayList<Long>();
		mapAnnoncesAlertes = new HashMap<Long, DetailAnnonce>();
		alertesAdapter = new ListViewMesAlertesAdapter(this, alertes);
		annoncesAlertesAdapter = new ListViewMesAnnoncesAlertesAdapter(this,
				listIdAnnoncesAlertes, mapAnnoncesAlertes);
		progressDialog = new ProgressDialog(this);
		
		// Initialisation alertes.
		listViewAlertes = (ListView) findViewById(R.id.listViewMesAlertes);
		listViewAlertes.setAdapter(alertesAdapter);
		listViewAlertes.setClickable(false);
		listViewAlertes.setEmptyView(findViewById(R.id.emptyMesAlertes));
		
		// Initialisation annonces alertées.
		textViewAnnoncesAlertes = (TextView) findViewById(
				R.id.textViewMesAlertesAnnonces);
		listViewAnnoncesAlertes =
				(ListView) findViewById(R.id.listViewMesAlertesAnnonces);
		listViewAnnoncesAlertes.setAdapter(annoncesAlertesAdapter);
		listViewAnnoncesAlertes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MesAlertesActivity.this,
						AffichageDetailAnnonceActivity.class);
				// The id given to the listener is whatever the adapter reports for the row, and it
				// is sent as the ad id.
				intent.putExtra(EXTRA_IDANNONCE, id);
				// If the detail screen is already in the task, the activities above it are closed
				// instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		});
		listViewAnnoncesAlertes.setEmptyView(findViewById(
				R.id.emptyMesAlertesAnnonces));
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
		// Keeps getIntent() on the newest intent. onResume runs next and reloads.
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up alerts or stored ads changed on other screens.
		loadContent();
	}
	
	/*
	 * Charge tout le contenu de la page à partir de la mémoire de l'appareil.
	 * </p>Les annonces liées aux alertes sont chargées depuis le téléphone.
	 * Pour les charger depuis le serveur, voir {@link loadMoreData()}.
	 */
	protected void loadContent() {
		// Runs on the UI thread without the activity lock, which the tasks hold during their network
		// calls. Each load keeps the set it was started with, so a new set does not change it.
		storedAnnoncesAlertes = MesAnnoncesAlertes.loadMesAnnoncesAlertes(
				getApplicationContext());
		String datetime = MesAnnoncesAlertes.getDatetimeString(
				getApplicationContext());
		
		// With no stored date, the heading keeps its layout text.
		if (datetime.length() > 0) {
			textViewAnnoncesAlertes.setText(
					TEXTVIEW_ANNONCESALERTES + " (" + datetime + ")");
		}
		loadMoreData();
	}
	
	/*
	 * Charge les alertes directement sur le serveur.
	 */
	protected void loadMoreData() {
		new LoadDataAlertes().execute();
	}
	
	/*
	 * Met à jour l'affichage des données de la page.
	 */
	protected void displayContent() {
		// The alert list is refetched on every load, so it is always redrawn. The ad list is
		// redrawn only when the last merge changed it.
		alertesAdapter.notifyDataSetChanged();
		if (!alertes.isEmpty()) listViewAlertes.setSelection(0);
		
		if (modification) {
			annoncesAlertesAdapter.notifyDataSetChanged();
			if (!listIdAnnoncesAlertes.isEmpty()) {
				listViewAnnoncesAlertes.setSelection(0);
			}
		}
	}
	
	/**
	 * Permet de demander confirmation de la suppression d'une alerte.
	 * Si confirmation, lance la suppression.
	 * @param alerte alerte à supprimer.
	 */
	public void deleteAlerte(Alerte alerte) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_go_nogo);
		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Supprimer cette alerte ?");
		final Button buttonNogo = (Button) dialog.findViewById(R.id.buttonNogo);
		buttonNogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Deletion starts only after confirmation. The other button just closes the
				// dialog.
				new SuppressionAlerte().execute(alerte.getIdAlerte());
			}
		});
		dialog.show();
	}
	
	/*
	 * Charge les alertes sur le serveur avec refresh de la vue s'il y a eu des
	 * modifications depuis le téléphone.
	 */
	private class LoadDataAlertes extends AsyncTask<Void, Void, Void> {
		
		// The background work only reads the shown lists: what it fetches, removes or adds is
		// applied in onPostExecute, on the UI thread, before the adapters are notified.
		private final Set<Long> stored = storedAnnoncesAlertes;
		private List<Alerte> nouvellesAlertes;
		private final Set<Long> supprimees = new HashSet<Long>();
		private final Map<Long, DetailAnnonce> ajoutees = new LinkedHashMap<Long, DetailAnnonce>();
		
		@Override
		protected void onPreExecute() {
			// A load started while another still shows the dialog does not show it again.
			if (!progressDialog.isShowing()) { 
				progressDialog.setMessage("Chargement de vos alertes...");
				progressDialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			synchronized (MesAlertesActivity.this) {
				// Alerts are replaced wholesale from the server. Only the ad list is merged
				// against local storage.
				nouvellesAlertes = modele.getListeAlertes(
						MonJeton.getRegistrationId(getApplicationContext()));
				Set<Long> storedAnnoncesAlertesToRemove = new HashSet<Long>();
				// Tells displayContent whether the ad list must be redrawn.
				modification = false;
				
				// On efface les annonces venant d'être supprimées.
				for (Long idAnnonce : listIdAnnoncesAlertes) {
					if (!stored.contains(idAnnonce)) {
						supprimees.add(idAnnonce);
						modification = true;
					}
				}
				
				// On ajoute les annonces venant d'être ajoutées.
				for (Long idAnnonce : stored) {
					if (!listIdAnnoncesAlertes.contains(idAnnonce)) {
						DetailAnnonce annonce =
								modele.getDetailAnnonce(idAnnonce.intValue());
						// An ad the server no longer returns is dropped from the stored set and
						// saved, so it is not requested again. It still counts as a change.
						if (annonce == null) {
							storedAnnoncesAlertesToRemove.add(idAnnonce);
						} else {
							ajoutees.put(idAnnonce, annonce);
						}
						modification = true;
					}
				}
				stored.removeAll(storedAnnoncesAlertesToRemove);
				// The set is written back on every load, even when nothing was removed.
				MesAnnoncesAlertes.saveMesAnnoncesAlertes(getApplicationContext(),
						stored);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void p) {
			if (progressDialog.isShowing()) progressDialog.dismiss();
			alertes.clear();
			alertes.addAll(nouvellesAlertes);
			listIdAnnoncesAlertes.removeAll(supprimees);
			mapAnnoncesAlertes.keySet().removeAll(supprimees);
			for (Map.Entry<Long, DetailAnnonce> ajout : ajoutees.entrySet()) {
				// An earlier load may have added it meanwhile.
				if (!listIdAnnoncesAlertes.contains(ajout.getKey())) {
					listIdAnnoncesAlertes.add(ajout.getKey());
					mapAnnoncesAlertes.put(ajout.getKey(), ajout.getValue());
				}
			}
			displayContent();
		}
	}
	
	/*
	 * Supprime une alerte donnée sur le serveur.
	 * @param idAlerte identifiant de l'alerte à supprimer sur le serveur.
	 */
	private class SuppressionAlerte extends AsyncTask<String, Void, Void> {
		
		ProgressDialog dialog = new ProgressDialog(MesAlertesActivity.this);
		private List<Alerte> nouvellesAlertes;
		
		@Override
		protected void onPreExecute() {
			if (!dialog.isShowing()) {
				dialog.setMessage("Suppression de l'alerte...");
				dialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			synchronized (MesAlertesActivity.this) {
				String idAlerte = params[0];
				String retour = modele.postSuppressionAlerte(idAlerte,
						MonJeton.getRegistrationId(getApplicationContext()));
				// The server reply is only logged. The alert list is refetched whether or not the
				// deletion succeeded.
				if (retour != null) Log.i("ALERTES",
						"Suppression - retour : " + retour);
				else Log.i("ALERTES", "Suppression - retour : null.");
				nouvellesAlertes = modele.getListeAlertes(
						MonJeton.getRegistrationId(getApplicationContext()));
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void p) {
			if (dialog.isShowing()) dialog.dismiss();
			alertes.clear();
			alertes.addAll(nouvellesAlertes);
			// modification keeps its value from the last load, so the ad list is redrawn only if
			// that load changed it.
			displayContent();
		}
	}
}
