package com.fenrivex.vue.rechercheAnnonce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Marque;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;

import java.util.ArrayList;

/**
 * Classe gérant le choix d'une marque pour la recherche
 */
public class ChoixMarqueActivity extends SuperActivity {

	private Requete request;
	private Marque selectedMarque;
	private boolean allAccepted = true;
	private static final int ACTIVITY_RECHERCHE_MODELE=11;

	/**
	 * Retourne si l'option tout est acceptée
	 * 
	 * @return
	 */
	public boolean getAllAccepted() {
		return allAccepted;
	}

	/**
	 * change la marque sélectionnée
	 * 
	 * @param marque
	 */
	public void setSelectedMarque(Marque marque) {
		selectedMarque = marque;
	}

	/**
	 * Liste qui stockera nos marques
	 */
	private ListView lv;
	/**
	 * ArrayAdapter qui va servir à remplir notre ListView
	 */
	ArrayAdapter<Marque> adapter;

	/**
	 * modele permettant d'accéder ou de stocker les données
	 */
	private IModelXML modele;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
		// custom title bar cannot be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_choix_marque);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_choix_marque));
		
		addBoutonBas();

		lv = (ListView) findViewById(R.id.list_view);
		modele = ModelXML.getInstance();
		request = getIntent().getParcelableExtra("requete");
		ArrayList<Marque> listMarque = new ArrayList<Marque>();
		listMarque.addAll(modele.getMarquesAnnonces());
		// The "Toutes marques" entry (id -1) is prepended only when the caller allows it, which is
		// the default, and the list (possibly empty) does not already start with id -1, so it never
		// appears twice. allAccepted records the outcome and is forwarded to the model picker.
		if (getIntent().getBooleanExtra("AllAccepted", true) && (listMarque.isEmpty() || listMarque.get(0).getId() != -1)) {
			listMarque.add(0, new Marque(-1, "Toutes marques"));
			allAccepted = true;
		} else {
			allAccepted = false;

		}
		adapter = new ArrayAdapter<Marque>(this, R.layout.list_item,
				R.id.product_name, listMarque);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Marque m = (Marque) parent.getItemAtPosition(position);
				setSelectedMarque(m);
				// Id -1 means every brand, so both the brand and series filters are dropped and
				// the picker closes at once.
				if (m.getId() == -1) {
					Intent output = new Intent();
					setResult(RESULT_OK, output);
					request.remove("serie");
					request.remove("marque");
					output.putExtra("requete", request);
					finish();
				} else {
					// The brand filter is set now; the chosen series comes back through
					// onActivityResult.
					request.put("marque", String.valueOf(m.getId()));
					Intent intent = new Intent(ChoixMarqueActivity.this,
							ChoixModeleActivity.class);
					intent.putExtra("requete", request);
					intent.putExtra("marque", selectedMarque);
					// The "all" option is suppressed in the model list too when it was suppressed
					// here.
					if (!getAllAccepted()) {
						intent.putExtra("AllAccepted", false);
					}
					startActivityForResult(intent, ACTIVITY_RECHERCHE_MODELE);
					overridePendingTransition(R.anim.aun, R.anim.adeux);
				}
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
	/**
	 * Fonction appelé lors du retour d'une activité pour le resultat d'une requête
	 * permet de retourner à la suite du résultat de la requête 
	 * @param int requestCode code de la requete 
	 * @param int resultCode resultat de la requete 
	 * @param Intent data l'intent contenant les données
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null && resultCode == RESULT_OK) {
				Intent output = new Intent();
				// The returned request replaces the local one because it carries the series chosen
				// in ChoixModeleActivity.
				request = data.getParcelableExtra("requete");
				
				// Brand name "X" with series display "Y" gives the label "X Y", or "X Tous
				// modèles" when no series is set.
				final String nomModele = request.getDisplay("serie") != null
				? request.getDisplay("serie") : "Tous mod\u00e8les";
				request.put("marque",String.valueOf(selectedMarque.getId()), selectedMarque.getNom() + " " + nomModele );
				
				output.putExtra("requete", request);
				setResult(RESULT_OK,output);
				finish();
				overridePendingTransition(R.anim.animationleftright, R.anim.animationrightleft);
				
		}else{
			// On cancel or missing data the series is dropped and this activity stays open for
			// another choice.
			request.remove("serie");
			Intent output = new Intent();
			output.putExtra("requete", request);
			overridePendingTransition(R.anim.animationleftright, R.anim.animationrightleft);
		}
	}
}
