/*
 * Edits the advanced criteria of a Requete received from the calling screen and returns it.
 * onCreate reads the request from the "requete" extra, maps request codes to query keys, fills
 * adapter rows with display text for keys already set, then installs the adapter. Numeric fields
 * open a modal through OuvrirModale, which gets this request and the adapter. Transmission and
 * département open selector activities whose returned Requete replaces the local one and refreshes
 * its row. The retour button sends the request back with RESULT_OK; system back sends no data.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.AdapterWithGetItemById;
import com.fenrivex.vue.adapters.FieldRecherche;
import com.fenrivex.vue.adapters.ListViewPlusCaracteristiquesAdapter;
import com.fenrivex.vue.utils.OuvrirModale;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Activite de recherche avancee :
 * permet de renseigner les caracteristiques
 * supplementaires de la requete de recherche
 * et la renvoie a l'activite appelante
 *
 */
public class RecherchePlusActivity extends SuperActivity{




	final Context context = this;
	/**
	 * Must arrive in the "requete" extra: onCreate calls request.get on it with no null check.
	 */
	private Requete request;
	private ListView lv;



	public SparseArray<String> corresp;

	/**
	 * Also the list row ids: onItemClick switches on getItemIdAtPosition, and refreshAdapter finds
	 * rows by the same code.
	 */
	public static final int SELECTION_PRIX_MIN = 13;
	public static final int SELECTION_PRIX_MAX = 14;
	public static final int SELECTION_TRANSMISSION = 15;
	public static final int SELECTION_NB_PORTE = 16;
	public static final int SELECTION_ANNEE_MIN = 17;
	public static final int SELECTION_ANNEE_MAX = 18;
	public static final int SELECTION_KM = 19;
	public static final int SELECTION_DEPARTEMENT = 20;
	public static final int SELECTION_DEPARTEMENTLI = 21;




	/**
	 * Same rule as in RechercheActivity: the code gives the key through corresp, and an empty or
	 * "-1" value blanks the row, e.g. prix_min returned as "-1" clears the Prix minimum row.
	 */
	private void refreshAdapter(int requestCode){
		FieldRecherche fr  = 
				((ListViewPlusCaracteristiquesAdapter)lv.getAdapter()).getItemById(requestCode);
		if(fr != null){
			String key  = corresp.get(requestCode);	
			String value  = request.get(key);
			String value2Display = request.getDisplay(key);
			if(value != null && !value.equals("") && !value.equals("-1")){

				fr.setValueChamps(value2Display);

			}
			else{
				fr.setValueChamps("");

			}
		}
		((ListViewPlusCaracteristiquesAdapter)lv.getAdapter()).notifyDataSetChanged();


	}



	/**
	 * The only path that hands the edited request back; the caller replaces its own copy whenever
	 * it receives data.
	 */
	private void doRetour(){
		Intent output = new Intent();
		output.putExtra("requete", request);
		setResult(RESULT_OK, output);
		finish();
	}

	/**
	 * Forwards the field's presentation values with this activity, the current request and the
	 * adapter cast to AdapterWithGetItemById, so OuvrirModale works on the same Requete object
	 * this activity later returns.
	 */
	private void ouvrirModaleLocal(boolean isChiffre,int nbChiffre,
			String title,String prefix,String suffix,String requestKey,int idActivity){

		OuvrirModale.ouvrirModale(isChiffre, nbChiffre, title, prefix, suffix, requestKey, idActivity, 
				this, request, ((AdapterWithGetItemById)(lv.getAdapter())));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//On indique qu'on va utiliser une barre personnalisee

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_recherche_plus);
		//enfin on indique le fichier de description
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		//on change le texte par le nom de l'activite
		final TextView textViewActivityTitleText =
				(TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_recherche_plus));

		addBoutonBas();

		//bouton de retour vers la recherche
		Button b = (Button) findViewById(R.id.buttonRetourRecherche);
		// Read before the rows are filled, since the pre-fill loop below queries it.
		request = getIntent().getParcelableExtra("requete");
		corresp = new SparseArray<String>();
		corresp.put(SELECTION_ANNEE_MAX, "annee_max");
		corresp.put(SELECTION_ANNEE_MIN, "annee_min");
		corresp.put(SELECTION_DEPARTEMENT, "departement");
		corresp.put(SELECTION_TRANSMISSION, "transmission");
		corresp.put(SELECTION_PRIX_MIN, "prix_min");
		corresp.put(SELECTION_PRIX_MAX, "prix_max");
		corresp.put(SELECTION_KM, "km");
		corresp.put(SELECTION_NB_PORTE, "nb_portes");
		corresp.put(SELECTION_DEPARTEMENT,"departement");
		corresp.put(SELECTION_DEPARTEMENTLI,"departement_limitrophe");
		//on attribut le click
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRetour();
			}
		});
		lv = (ListView)findViewById(R.id.listRecherchePlus);
		ListViewPlusCaracteristiquesAdapter adap = new ListViewPlusCaracteristiquesAdapter(this);
		List<String> fields2check = new ArrayList<String>();
		fields2check.add("transmission");
		fields2check.add("nb_portes");
		fields2check.add("annee_min");
		fields2check.add("annee_max");
		fields2check.add("km");
		fields2check.add("prix_min");
		fields2check.add("prix_max");
		fields2check.add("departement");
		fields2check.add("departement_limitrophe");
		// A row is filled only when the key has a raw value, a display text and a matching row;
		// unlike refreshAdapter, "" and "-1" are not filtered out here.
		for(String s : fields2check ){
			if( request.get(s) != null){
				String value = request.getDisplay(s);
				if( value != null 
						&& adap.getItemByStringIdChamps(s) != null){
					adap.getItemByStringIdChamps(s).setValueChamps(value);
				}
			}
		}

		// Set after the pre-fill so the list shows the existing values when it first draws.
		lv.setAdapter(adap);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Row ids matching no case open nothing, but the transition below still runs.
				int requestCode =((int) parent.getItemIdAtPosition(position));

				Intent myIntent;

				switch(requestCode){

				case SELECTION_PRIX_MIN:
					// Example: the Prix minimum row opens a numeric modal labelled with "> "
					// before the value and " €" after it, for key "prix_min".
					ouvrirModaleLocal(true,7,"Prix minimum","> "," €","prix_min",SELECTION_PRIX_MIN);
					break;

				case SELECTION_PRIX_MAX:
					ouvrirModaleLocal(true,7,"Prix maximum","< "," €","prix_max",SELECTION_PRIX_MAX);
					break;
				case SELECTION_TRANSMISSION:
					myIntent = new Intent(view.getContext(), ChoixTransmissionActivity.class);
					myIntent.putExtra("requete", request);
					// requestCode equals SELECTION_TRANSMISSION here, so refreshAdapter later
					// finds the transmission row.
					startActivityForResult(myIntent, requestCode);
					break;
				case SELECTION_NB_PORTE:
					ouvrirModaleLocal(true,1,"Nombre de portes",""," portes",
							"nb_portes",SELECTION_NB_PORTE);
					break;

				case SELECTION_ANNEE_MIN:
					ouvrirModaleLocal(true,4,"Année minimum","> ",
							"","annee_min",SELECTION_ANNEE_MIN);
					break;
				case SELECTION_ANNEE_MAX:
					ouvrirModaleLocal(true,4,"Année maximum","< ",
							"","annee_max",SELECTION_ANNEE_MAX);
					break;
				case SELECTION_KM:
					ouvrirModaleLocal(true,7,"Kilométrage max","< ",
							" kms","km",SELECTION_KM);

					break;
				case SELECTION_DEPARTEMENT:
					myIntent = new Intent(view.getContext(), ChoixDepartementActivity.class);
					myIntent.putExtra("requete", request);
					startActivityForResult(myIntent, SELECTION_DEPARTEMENT);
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
		// Without result data, for example after back navigation from a selector, the current
		// request is kept.
		if(data != null){
			// The returned copy replaces the local request; changes made before the selector was
			// opened survive only because they were sent with it.
			request = data.getParcelableExtra("requete");
			refreshAdapter(requestCode);
		}

	}


}
