/*
 * Builds a vehicle-listing search in a Requete, sends the user to selector screens to fill it, and
 * keeps a live count of matching results on the search button. onCreate sets up the title bar with
 * its Alerte button, maps selector request codes to query keys in corresp, starts from a new
 * Requete, installs the list adapter and runs majButton for the first count. Each row click starts
 * a selector activity and passes the current Requete under "requete". onActivityResult takes back
 * the returned Requete, refreshes the matching row and recounts. getResults hands the finished
 * query to the results screen.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.FieldRecherche;
import com.fenrivex.vue.adapters.ListViewRechercheAdapter;
import com.fenrivex.vue.affichageannonces.AffichageAnnonceActivity;
import com.fenrivex.vue.alertes.AsyncPosterAlerte;
import com.fenrivex.vue.utils.ModalOk;

import java.util.HashMap;

/**
 * 
 * Activite de recherche d'annonces
 * commence par une recherche simple
 * fait le lien avec les differents
 * selecteurs et prepare la requete de recherche
 *
 */
public class RechercheActivity extends SuperActivity{


	/**
	 * Set in onCreate from ModelXML.getInstance(); read only by majButton to count the matches for
	 * the current parameters.
	 */
	private IModelXML modele;


	public static final int AFFICHAGE_RESULTATS = 25;


	/**
	 * These codes are also the list row ids: onItemClick switches on getItemIdAtPosition, and
	 * refreshAdapter looks rows up by the same number, so a code and its row id must stay equal.
	 */
	public static final int SELECTION_AUTRES_CHAMPS = 26;
	public static final int SELECTION_CATEGORIE = 10;
	public static final int SELECTION_MARQUE = 11;
	public static final int SELECTION_ENERGIE = 12;

	final Context context = this;
	/**
	 * Always the latest query; onActivityResult swaps in the copy each selector sends back, so
	 * edits made in a child activity only count once they are returned.
	 */
	private Requete request;
	private ListView lv;

	/**
	 * permet de correspondre entre les id des selecteurs et
	 * les champs du formulaire
	 */
	public SparseArray<String> corresp;




	/**
	 * Returns false for null; otherwise matches() requires the whole sequence to fit Android's
	 * email pattern, not just part of it.
	 */
	public static final boolean isValidEmail(
			CharSequence target) {
		if (target == null)
			return false;
		return Patterns.EMAIL_ADDRESS.
				matcher(target).matches();
	}

	/**
	 * Stays null until creerAlerte builds it from the request.
	 */
	private HashMap<String,String> alerteMap;

	/**
	 * Looks up the row whose id equals requestCode; for the three single-field selectors it turns
	 * the code into a query key through corresp and writes that key's display text into the row,
	 * then tells the list to redraw.
	 */
	private void refreshAdapter(int requestCode){
		FieldRecherche fr  = 
				((ListViewRechercheAdapter)lv.getAdapter()).getItemById(requestCode);
		if(fr != null){
			// The extra-fields screen edits several keys and has no corresp entry, so its row is
			// only redrawn, not rewritten.
			if(requestCode != SELECTION_AUTRES_CHAMPS){

				String key  = corresp.get(requestCode);	
				System.out.println(key);
				String value  = request.get(key);
				String value2Display = request.getDisplay(key);
				// Empty and "-1" both count as no choice: after a marque selection that returns
				// "-1", code 11 maps to "marque" and the row is blanked.
				if(value != null && !value.equals("") && !value.equals("-1")){

					fr.setValueChamps(value2Display);

				}
				else{
					fr.setValueChamps("");

				}



			}
		}
		else
			fr = new FieldRecherche(-1,"","","");

		((ListViewRechercheAdapter)lv.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * permet d'ouvrir l'activite d'affichage
	 * des resultats de la recherche
	 */
	public void getResults(){

		Intent myIntent = new Intent(this, AffichageAnnonceActivity.class);


		// Wrapped in a new HashMap so the extra is a serializable HashMap whatever map type
		// getMapMode returns.
		myIntent.putExtra("recherche", new HashMap<String, String>(request.getMapMode()));
		myIntent.putExtra("requete", request);
		// The results screen's answer comes back through onActivityResult with code 25.
		startActivityForResult(myIntent, AFFICHAGE_RESULTATS);
		overridePendingTransition(R.anim.aun, R.anim.adeux);

	}

	/**
	 * Posts the alert in the background only when isAlerteFromFormAnnonce(false) accepts the
	 * request; otherwise a modal asks for at least marque and modèle.
	 */
	private void creerAlerte(){
		if(request.isAlerteFromFormAnnonce(false)){
			alerteMap = request.getAlerteFromFormAnnonce();
			new AsyncPosterAlerte(this,alerteMap).execute();
		}
		else{
			ModalOk.displayModalOk(this, 
					"Veuillez remplir les champs : Marque et Modèle au minimum");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//On indique qu'on va utiliser une barre personnalisee
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
		// custom title bar layout is not applied.
		setContentView(R.layout.activity_recherche);
		//enfin on indique le fichier de description
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar_with_right_button);
		//on change le texte par le nom de l'activite
		final TextView textViewActivityTitleText =
				(TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_recherche));
		//on recupere le bouton present dans cette barre par son identifiant
		Button titleBarButtonRight =(Button) findViewById(R.id.activity_right_button);
		//Et on ajoute Alerte en texte
		titleBarButtonRight.setText("Alerte");
		titleBarButtonRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_ic_alert_white_to_red,0,0,0);

		titleBarButtonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creerAlerte();
			}
		});

		addBoutonBas();
		corresp = new SparseArray<String>();
		corresp.put(SELECTION_CATEGORIE, "categorie");
		corresp.put(SELECTION_ENERGIE, "energie");
		corresp.put(SELECTION_MARQUE, "marque");
		alerteMap = null;
		progressDialog = new ProgressDialog(this);
		modele = ModelXML.getInstance();
		// The first count started below is for this new Requete.
		request = new Requete();
		lv = (ListView)findViewById(R.id.listRechercheSimple);
		ListViewRechercheAdapter adapter = new ListViewRechercheAdapter(this);
		lv.setAdapter(adapter);

		// The count query runs off the UI thread; the button text is updated when it finishes.
		new majButton().execute();

		Button b = (Button) findViewById(R.id.buttonRechercheAnnonce);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					getResults();
				
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row id is used as the request code; ids matching no case start nothing, but
				// the transition below still runs.
				int requestCode =((int) parent.getItemIdAtPosition(position));

				Intent myIntent;

				switch(requestCode){

				case SELECTION_CATEGORIE:
					myIntent = new Intent(view.getContext(), ChoixCategorieActivity.class);
					myIntent.putExtra("requete", request);
					startActivityForResult(myIntent, SELECTION_CATEGORIE);
					break;
				case SELECTION_MARQUE:


					myIntent = new Intent(view.getContext(), ChoixMarqueActivity.class);
					myIntent.putExtra("requete", request);
					startActivityForResult(myIntent, SELECTION_MARQUE);
					break;
				case SELECTION_ENERGIE:


					myIntent = new Intent(view.getContext(), ChoixEnergieActivity.class);
					myIntent.putExtra("requete", request);
					startActivityForResult(myIntent, SELECTION_ENERGIE);
					break;

				case SELECTION_AUTRES_CHAMPS:
					myIntent = new Intent(view.getContext(), RecherchePlusActivity.class);
					myIntent.putExtra("requete", request);
					startActivityForResult(myIntent, SELECTION_AUTRES_CHAMPS);
					break;

				}
				overridePendingTransition(R.anim.aun, R.anim.adeux);

			}
		});


	}

	/**
	 * fonction qui permet de retourner a l'activite precedente
	 * @param view
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		overridePendingTransition(R.anim.animationleftright, R.anim.animationrightleft);
		// A child that finishes without result data, as with back navigation, leaves the request,
		// the rows and the count unchanged.
		if(data != null){
			// Replaced for any request code that returns data, including the results screen if it
			// sends back a "requete".
			request = data.getParcelableExtra("requete");
			refreshAdapter(requestCode);
			new majButton().execute();
		}

	}

	/**
	 * Keeps the count in a field between doInBackground, which runs on a worker thread, and
	 * onPostExecute, which runs on the UI thread and may touch the button.
	 */
	private class majButton extends AsyncTask<Void, Void, Void>{
		private String count;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the request field as it is when the background step runs.
			count = modele.getCountRequete(request.getParameters());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Button b = (Button) findViewById(R.id.buttonRechercheAnnonce);
			b.setText("Rechercher ("+count +" résultats)");

		}
	}
}
