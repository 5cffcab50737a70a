/*
 * Shows a paged list of Annonce objects, 20 at a time, fetched from the model for the Requete
 * carried by the launching intent. Each resume calls loadContent, which restarts from page 1 when
 * the request differs from the last one loaded. The sort dialog restarts the same way through
 * trier when a new sort is picked. LoadDataAnnonces fetches each page off the main thread under
 * the activity's lock and appends it on the main thread; the rechargement counter, shared by
 * restarts and tasks, keeps a late page of a replaced request out of the list. A sentinel row at
 * the end loads the next page when tapped, while other rows open the detail activity.
 */
package com.fenrivex.vue.affichageannonces;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListViewAffichageAnnonceAdapter;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.alertes.AsyncPosterAlerte;
import com.fenrivex.vue.utils.ModalOk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity d'affichage des annonces
 *
 */
public class AffichageAnnonceActivity extends SuperActivity{  

	/**
	 * Intent extra key under which the detail activity receives the tapped row's id.
	 */
	private final String EXTRA_IDANNONCE = "idAnnonce";
	private IModelXML modele;
	/**
	 * Request now shown, read from the intent's "requete" extra; parametersPrec keeps the last one
	 * loaded so loadContent can tell by equals whether to restart.
	 */
	private Requete parameters;
	private Requete parametersPrec;
	/**
	 * Sort suffix added to the query, such as "&order=km&order_option=desc"; empty when no sort is
	 * chosen.
	 */
	private String tri;   
	private List<Annonce> listeAnnonce; 
	private Button buttonCreerAlerte;
	private ListViewAffichageAnnonceAdapter adapter;  
	private ProgressDialog progressDialog;
	private ListView listViewAnnonces;
	private Annonce annonceMoreAnnonces;//Specifique, annonce speciale à rajouter à la fin de la list pour le lien "Plus d'annonces"  
	/**
	 * False by default and set false again once a page adds nothing, so loadMoreData starts no
	 * task until a restart sets it true.
	 */
	private boolean moreDataToLoad;
	/**
	 * Pages requested in the current cycle; the task increments it before computing the offset, so
	 * restarts reset it to 0.
	 */
	private int numPage;
	// Counts the restarts from page 1, so that a page loaded for an earlier request or sort is dropped.
	private int rechargement;
	private HashMap<String, String> alerteMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_affichage_annonce);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar_with_right_button);


		final TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_affichage_annonce));

		Button titleBarButtonRight = (Button) findViewById(R.id.activity_right_button);
		titleBarButtonRight.setText("Trier");   
		titleBarButtonRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_ic_sort_white_to_red, 0, 0, 0);
		titleBarButtonRight.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {//Trier
				modalTrier();
			}

		});
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutAffichageAnnonce);
		lt.addView(listeBoutonBas.getView());

		modele = ModelXML.getInstance();
		parameters = null; 
		parametersPrec = null;
		
		listeAnnonce = new ArrayList<Annonce>();    
		// Single sentinel row; it is recognized by reference on item click and in onPostExecute,
		// so this same instance must be reused.
		annonceMoreAnnonces = new Annonce(-1,null,"Plus d'annonces",null,null,null,null,0,null,null,null,null);
		adapter = new ListViewAffichageAnnonceAdapter(this, listeAnnonce, annonceMoreAnnonces);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Chargement...");

		buttonCreerAlerte = (Button) findViewById(R.id.buttonCreerAlerte);
		buttonCreerAlerte.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				// An alert is posted only when the request passes isAlerteFromFormAnnonce(false);
				// otherwise the user is told brand and model are required.
				if(parameters.isAlerteFromFormAnnonce(false)){
					alerteMap = parameters.getAlerteFromFormAnnonce();					
					new AsyncPosterAlerte(AffichageAnnonceActivity.this, alerteMap).execute();
				}else{
					ModalOk.displayModalOk(AffichageAnnonceActivity.this, "Veuillez remplir les champs : Marque et Modèle au minimum");
				}
			}
		});
		listViewAnnonces = (ListView) findViewById(R.id.listViewAffichageAnnonce);
		listViewAnnonces.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long idAnnonce) {
				System.out.println("position : "+position);
				// Reference comparison with the sentinel: tapping it fetches the next page instead
				// of opening a detail.
				if(adapter.getItem(position) == annonceMoreAnnonces){
					loadMoreData();
				}else{
					Intent intent = new Intent(AffichageAnnonceActivity.this, AffichageDetailAnnonceActivity.class);
					// The long passed here is the adapter's item id, sent as the announcement id.
					intent.putExtra(EXTRA_IDANNONCE, idAnnonce);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.aun, R.anim.adeux);
				}
			}
		});
		listViewAnnonces.setAdapter(adapter);
		listViewAnnonces.setEmptyView(findViewById(R.id.empty));
		
		loadMoreData();//Chargement 20 premieres annonces
	}

	/**
	 * Has the public void name(View) signature that an android:onClick attribute needs, and simply
	 * forwards to the normal back handling.
	 */
	public void onBackPressed(View v){
		this.onBackPressed();
	}	

	@Override
	public void onBackPressed() {   
		super.onBackPressed();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// Keeps the new intent so the onResume that follows reads its "requete" in loadContent.
		setIntent(intent);
	}
	
	@Override
	protected void onResume(){
		super.onResume();		
		// Runs on every resume; loadContent only restarts when the request changed, so coming back
		// from the detail screen keeps the list and its position.
		loadContent();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        // Returning from the detail activity, started with request code 0, only plays the reverse
        // transition; the result is not read.
        this.overridePendingTransition(R.anim.animationleftright, R.anim.animationrightleft);
    }
	
	protected synchronized void loadContent(){
		Intent intent =  getIntent();
		if(intent !=null){  
			// The intent is expected to carry a Requete under "requete", since equals is called on
			// it next.
			parameters = getIntent().getParcelableExtra("requete");
		}  
		if(!parameters.equals(parametersPrec)){
			parametersPrec = parameters;
			numPage = 0;
			tri = "";
			moreDataToLoad = true; 
			// Bumping rechargement before the new load marks pages still in flight as stale; clear
			// then empties the list, sentinel included.
			rechargement++;
			listeAnnonce.clear();
			loadMoreData();
			listViewAnnonces.setSelection(0);
		}
	}
	
	/**
	 * Chargement de la page suivante d'annonces, s'il en reste à charger
	 */
	public synchronized void loadMoreData(){
		// Once a page has come back empty, further calls start no task.
		if(moreDataToLoad){
			new LoadDataAnnonces().execute(); 
		}
	}	

	protected void displayContent(){
		adapter.notifyDataSetChanged();
	}

	protected void modalTrier(){		
		final Dialog dialog = new Dialog(AffichageAnnonceActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_trier); 
		TextView text = (TextView) dialog.findViewById(R.id.text);		
		text.setText("Trier par ?");   

		Button buttonAucunFiltre = (Button) dialog.findViewById(R.id.buttonAucunFiltre);
		buttonAucunFiltre.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//on revient sur "la vue"
				finModalTrier(dialog, null, null);
			}

		});  

		LinearLayout linearLayoutTriPrix = (LinearLayout) dialog.findViewById(R.id.layoutTriPrix);
		TextView textViewTriPrix = (TextView) linearLayoutTriPrix.findViewById(R.id.textViewTri);
		textViewTriPrix.setText("Prix");

		Button buttonTriPrixDecroissant = (Button) linearLayoutTriPrix.findViewById(R.id.buttonDecroissant);
		buttonTriPrixDecroissant.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//on revient sur "la vue"
				finModalTrier(dialog, "prix", "desc");
			}

		});
		Button buttonTriPrixCroissant = (Button) linearLayoutTriPrix.findViewById(R.id.buttonCroissant);
		buttonTriPrixCroissant.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//on revient sur "la vue"
				finModalTrier(dialog, "prix", "asc");
			}

		});   

		LinearLayout linearLayoutTriKm = (LinearLayout) dialog.findViewById(R.id.layoutTriKm);
		TextView textViewKm = (TextView) linearLayoutTriKm.findViewById(R.id.textViewTri);
		textViewKm.setText("Kilométrage");

		Button buttonTriKmDecroissant = (Button) linearLayoutTriKm.findViewById(R.id.buttonDecroissant);
		buttonTriKmDecroissant.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//on revient sur "la vue"
				finModalTrier(dialog, "km", "desc");
			}

		});
		Button buttonTriKmCroissant = (Button) linearLayoutTriKm.findViewById(R.id.buttonCroissant);
		buttonTriKmCroissant.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//on revient sur "la vue"
				finModalTrier(dialog, "km", "asc");
			}

		});   

		LinearLayout linearLayoutTriAnnee = (LinearLayout) dialog.findViewById(R.id.layoutTriAnnee);
		TextView textViewAnnee = (TextView) linearLayoutTriAnnee.findViewById(R.id.textViewTri);
		textViewAnnee.setText("Année");

		Button buttonTriAnneeDecroissant = (Button) linearLayoutTriAnnee.findViewById(R.id.buttonDecroissant);
		buttonTriAnneeDecroissant.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//on revient sur "la vue"
				finModalTrier(dialog, "annee", "desc");
			}

		});
		Button buttonTriAnneeCroissant = (Button) linearLayoutTriAnnee.findViewById(R.id.buttonCroissant);
		buttonTriAnneeCroissant.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//on revient sur "la vue"
				finModalTrier(dialog, "annee", "asc");
			}

		});    
		dialog.show();     
	}

	protected void finModalTrier(Dialog dialog, String order, String order_option){
		dialog.dismiss();    
		trier(order, order_option);
	}    


	protected void trier(String order, String order_option) {  
		// For trier("prix","asc") this gives "&order=prix&order_option=asc", so picking the same
		// sort again changes nothing; with order null it gives "&order=null&order_option=null",
		// which never equals tri, so the list restarts and tri becomes empty.
		String newTri = "&order="+order+"&order_option="+order_option;
		if(!newTri.equals(tri)){
			numPage = 0;
			if(order != null){
				tri = newTri;  
			}else{
				tri = ""; 
			}
			moreDataToLoad = true; 
			rechargement++;
			listeAnnonce.clear();
			loadMoreData();
			listViewAnnonces.setSelection(0);
		}
	}

	/**
	 * method is used for checking valid email id format.
	 *
	 * @param target
	 * @return boolean true for valid false for invalid
	 */
	public static final boolean isValidEmail(CharSequence target) {
		// Null gives false; otherwise the whole sequence must match the platform email pattern.
		if (target == null)
			return false;
		else
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	

	private class LoadDataAnnonces extends AsyncTask<Void,Void,Void> {
		private List<Annonce> annonces;
		/**
		 * Value of rechargement when this page was requested, compared in onPostExecute.
		 */
		private int rechargementCharge;

		@Override
		protected void onPreExecute() {   
			// The dialog is shown once even when several loads overlap.
			if(!progressDialog.isShowing()){
				progressDialog.show(); 
			}
		}

		@Override
		protected Void doInBackground(Void... params) { 
			
			// Locks the same monitor as loadContent and loadMoreData, so the page number and query
			// are read and advanced as one step.
			synchronized(AffichageAnnonceActivity.this){				
				rechargementCharge = rechargement;
				numPage++;
				// Page 1 starts at offset 0, page 3 at 40.
				int limitFrom = (numPage-1) * 20;
				
				//Creation de la requete REST
				String myParameters = parameters.getParameters() + tri + "&limit_from=" + limitFrom + "&limit=20";

				//Recuperation des annonces
				annonces = modele.getAnnonces(myParameters);
			}	

			return null;
		}  

		@Override
		protected void onPostExecute(Void v) { 			
			// A page of an earlier request or sort is not added to the new list; the newer load
			// dismisses the dialog.
			if (rechargementCharge != rechargement) return;
			listeAnnonce.remove(annonceMoreAnnonces);
			// addAll returns true only when annonces is non-empty, so an empty page ends paging.
			moreDataToLoad = listeAnnonce.addAll(annonces);
			// The sentinel is appended only after a full page of 20; a shorter page leaves no row
			// to tap, even though moreDataToLoad may still be true.
			if(annonces.size()>=20){
				listeAnnonce.add(annonceMoreAnnonces);
			}
			
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			} 
			
			// Tells the adapter that listeAnnonce, which it shares, has changed so the rows are
			// redrawn.
			displayContent();
		}

	}
}
