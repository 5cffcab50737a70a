/*
 * Collects a vehicle search as a list of form rows, stores each choice in a Requete, and after
 * login or sign-up posts it to a server and reports the reply. A row click either starts a picker
 * activity with the current request or opens an input modal. The returned request replaces the
 * held one, and refreshAdapter copies its display text into the matching row. The login and
 * sign-up buttons first check the required keys; their results trigger posterRecherche.
 * POSTRequete sends the request in the background, and doRetour shows the reply and then opens the
 * ad listing.
 */
package com.fenrivex.vue.autotheque;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.AdapterWithGetItemById;
import com.fenrivex.vue.adapters.FieldRecherche;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.affichageannonces.AffichageAnnonceActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixCategorieActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixCommentaireActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixCouleurActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixEnergieActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixInscriptionActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixLoginActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixMarqueActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixTransmissionActivity;
import com.fenrivex.vue.utils.ModalOk;
import com.fenrivex.vue.utils.OuvrirModale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class AutothequeActivity extends SuperActivity {

	/**
	 * Each request code is also the id of its row and the key into corresp. Codes must stay unique
	 * and non-negative, because the adapter draws negative ids as headers or separators.
	 */
	public static final int SELECTION_CATEGORIE = 10;
	public static final int SELECTION_MARQUE = 12;
	public static final int SELECTION_FINITION = 13;
	public static final int SELECTION_ENERGIE = 14;
	public static final int SELECTION_NB_PORTES = 15;
	public static final int SELECTION_TRANSMISSION = 16;
	public static final int SELECTION_ANNEE_MIN = 17;
	public static final int SELECTION_ANNEE_MAX = 18;
	public static final int SELECTION_KM = 19;
	public static final int SELECTION_COULEUR_EXT = 20;
	public static final int SELECTION_COULEUR_INT = 21;
	public static final int SELECTION_COMMENTAIRE = 22;
	public static final int SELECTION_BUDGET = 23;
	public static final int SELECTION_LOGIN = 24;
	public static final int SELECTION_INSCRIPTION = 25;
	public static final int SELECTION_SERIE = 11;
	/**
	 * Shown when the server body is "1" (POST_OK), or is "0" or missing (POST_NOK).
	 */
	private static final String POST_OK = "Votre recherche a bien été enregistrée.";
	private static final String POST_NOK = "Une erreur est survenue, veuillez réitérer.";
	/**
	 * Created once in onCreate and reused by every POSTRequete to cover the network call.
	 */
	private ProgressDialog progressDialog;
	private String displayRetour;
	/**
	 * The order of this list is the order of the rows on screen. The adapter reads this same list,
	 * so changing a FieldRecherche here changes the row after notifyDataSetChanged.
	 */
	private List<FieldRecherche> listFields;

	private ListViewAutothequeAdapter adapter;
	private ListView listView;

	/**
	 * The current search. onActivityResult replaces it with whatever Requete a child activity
	 * returns, so each picker must hand back the complete request, not just its own field.
	 */
	private Requete request;

	//Les correspondances entre le SparseArray et les noms en df du PHP
	public SparseArray<String> corresp;

	/**
	 * Lets the anonymous listeners below build intents, since inside them "this" is the listener.
	 */
	final Context context = this;

	/**
	 * The constructor adds the "key" parameter straight into this activity's request object, so
	 * the key stays in it afterwards. The reply reaches doRetour on the UI thread once the task
	 * finishes.
	 */
	public void posterRecherche() {

		POSTRequete aRequest = new POSTRequete(ModelXML
				.getAdressePostAutotheque(), request, "key", ModelXML
				.getKeyPost());

		aRequest.execute();

	}

	/**
	 * Affichage du résultat
	 * 
	 * @param retour
	 *            String
	 */
	protected void doRetour(String retour) {
		displayRetour = retour;
		// Network errors are caught in doInBackground and leave retour null, which counts as a
		// failure here. Any reply body other than "0" or "1" is shown to the user as it is.
		if (retour == null || retour.equals("0")) {
			displayRetour = POST_NOK;
		} else if (retour.equals("1")) {
			displayRetour = POST_OK;
		} else {
			displayRetour = retour;
		}
		// A plain untitled dialog built from modal_ok, not ModalOk, because its OK button needs
		// custom behaviour.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_ok);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(displayRetour);

		Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Whatever message was shown, OK opens the ad listing filtered only by the
				// "marque" and "serie" of the posted request.
				Requete requetePourAffichageListeAnnonceSurValidationEnvoi = new Requete();
				requetePourAffichageListeAnnonceSurValidationEnvoi.put("marque",
						request.get("marque"));
				requetePourAffichageListeAnnonceSurValidationEnvoi.put("serie",
						request.get("serie"));
				Intent myIntent = new Intent(AutothequeActivity.this,
						AffichageAnnonceActivity.class);
				myIntent
						.putExtra("requete",
								requetePourAffichageListeAnnonceSurValidationEnvoi);

				startActivity(myIntent);
			}
		});

		dialog.show();
	}

	public Requete getRequest() {
		return request;
	}

	/**
	 * Hands the display settings, the request key and the row id to OuvrirModale, together with
	 * this activity, the current request and the list's adapter.
	 */
	private void ouvrirModaleLocal(boolean isChiffre, int nbChiffre,
			String title, String prefix, String suffix, String requestKey,
			int idActivity) {

		AdapterWithGetItemById adaptateur = (AdapterWithGetItemById) listView
				.getAdapter();

		OuvrirModale.ouvrirModale(isChiffre, nbChiffre, title, prefix, suffix,
				requestKey, idActivity, this, request, adaptateur);
	}

	/**
	 * Finds the row whose id equals requestCode, looks up its request key through corresp, and
	 * shows the stored display text. For example, after the energy picker returns, code 14 maps to
	 * "energie". If no row has that id, a throwaway FieldRecherche is built and nothing visible
	 * changes.
	 */
	private void refreshAdapter(int requestCode) {

		ListViewAutothequeAdapter adaptateur = (ListViewAutothequeAdapter) listView
				.getAdapter();

		FieldRecherche fr = adaptateur.getItemById(requestCode);

		String value, value2Display;

		if (fr == null) {
			fr = new FieldRecherche(-1, "", "", "");
		} else {
			String key = corresp.get(requestCode);
			System.out.println(key);
			value = request.get(key);
			value2Display = request.getDisplay(key);
			// A null, empty or "-1" value counts as unset, so the row is blanked instead of
			// showing display text.
			if (value != null && !value.equals("") && !value.equals("-1"))
				fr.setValueChamps(value2Display);
			else
				fr.setValueChamps("");
		}

		((ListViewAutothequeAdapter) listView.getAdapter())
				.notifyDataSetChanged();

		// Only the two year rows trigger the min/max consistency warning.
		if (requestCode == SELECTION_ANNEE_MAX
				|| requestCode == SELECTION_ANNEE_MIN)
			VerifierCoherenceAnnee();
	}

	/**
	 * Verifie que les champs requis sont remplis avant le passage à l'étape
	 * suivante
	 * 
	 */
	private boolean ValiderPourEtapeSuivante() {
		// Checks the five keys in order and stops at the first one that is null or empty. So at
		// most one modal appears, and the method returns false.
		boolean valid = true;

		List<String> mandatoryFields = new ArrayList<String>();
		mandatoryFields.add("categorie");
		mandatoryFields.add("serie");
		mandatoryFields.add("marque");
		mandatoryFields.add("energie");
		mandatoryFields.add("budget");
		
		List<String> mandatoryFieldsFull = new ArrayList<String>();
		mandatoryFieldsFull.add("Catégorie");
		mandatoryFieldsFull.add("Série");
		mandatoryFieldsFull.add("Marque");
		mandatoryFieldsFull.add("Energie");
		mandatoryFieldsFull.add("Budget");

		
		System.out.println("Taille de la liste : " + mandatoryFields.size());
		for (int i = 0; i < mandatoryFields.size(); i++) {
			String s = mandatoryFields.get(i);
			System.out.println("Verification de : " + s);
			if (request.get(s) == null || request.get(s).equals("")) {
				// Vous devez selectionner au moins une option pour chaque champ
				ModalOk.displayModalOk(this,"Veuillez remplir tous les champs requis");
				valid = false;
				break;
			}
		}
		return valid;
	}

	/**
	 * Rows with negative ids are decoration: -4998 is the header image, and -5000 and -4999 are
	 * red separators with fixed titles set in the adapter. A label ending in "(*)" makes the
	 * adapter show the "Requis" hint while the row is empty.
	 */
	protected void initListFields() {
		listFields = new ArrayList<FieldRecherche>();

		listFields.add(new FieldRecherche(-4998, "-----", null, null));
		listFields.add(new FieldRecherche(-5000, "-----", null, null));
		listFields.add(new FieldRecherche(SELECTION_CATEGORIE,
				"Carrosserie(*)", null, null));
		listFields.add(new FieldRecherche(SELECTION_MARQUE,
				"Marque / Modèle(*)", null, null));
		listFields.add(new FieldRecherche(SELECTION_FINITION, "Finition", null,
				null));
		listFields
				.add(new FieldRecherche(SELECTION_ENERGIE, "Energie(*)", null, null));
		listFields
				.add(new FieldRecherche(SELECTION_ANNEE_MAX, "Année max", null, null));
		listFields
				.add(new FieldRecherche(SELECTION_ANNEE_MIN, "Année min", null, null));
		listFields.add(new FieldRecherche(SELECTION_KM, "Kilométrage", null,
				null));
		listFields.add(new FieldRecherche(SELECTION_COMMENTAIRE, "Commentaire",
				null, null));
		listFields.add(new FieldRecherche(SELECTION_BUDGET, "Votre Budget(*)", null, null));

		listFields.add(new FieldRecherche(-4999, "-----", null, null));
		listFields.add(new FieldRecherche(SELECTION_COULEUR_EXT,
				"Couleur extérieur", null, null));
		listFields.add(new FieldRecherche(SELECTION_COULEUR_INT,
				"Couleur intérieur", null, null));
		listFields.add(new FieldRecherche(SELECTION_TRANSMISSION,
				"Boîte de vitesses", null, null));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it. Android rejects the other order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_autotheque);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);

		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_autotheque));

		// Each creation of the screen starts from an empty search.
		request = new Requete();

		listView = (ListView) findViewById(R.id.listView);
		initListFields();

		adapter = new ListViewAutothequeAdapter(this, listFields);

		listView.setAdapter(adapter);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Chargement...");

		// Declaration des champs dispo dans la requete
		corresp = new SparseArray<String>();
		corresp.put(SELECTION_CATEGORIE, "categorie");
		corresp.put(SELECTION_MARQUE, "marque");
		corresp.put(SELECTION_SERIE, "serie");
		corresp.put(SELECTION_FINITION, "finition");
		corresp.put(SELECTION_ENERGIE, "energie");
		corresp.put(SELECTION_NB_PORTES, "nb_portes");
		corresp.put(SELECTION_TRANSMISSION, "transmission");
		corresp.put(SELECTION_ANNEE_MAX, "annee_max");
		corresp.put(SELECTION_ANNEE_MIN, "annee_min");
		corresp.put(SELECTION_KM, "km");
		corresp.put(SELECTION_COULEUR_EXT, "couleur_ext");
		corresp.put(SELECTION_COULEUR_INT, "couleur_int");
		corresp.put(SELECTION_COMMENTAIRE, "commentaire");
		corresp.put(SELECTION_BUDGET, "budget");
		
		// Adds the shared bottom button bar to the end of the main layout.
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) this
				.findViewById(R.id.mainLayoutVendre);
		lt.addView(listeBoutonBas.getView());

		// Boutons login et inscription
		Button bLogin = (Button) findViewById(R.id.buttonLogin);
		Button bInscription = (Button) findViewById(R.id.buttonInscription);

		bLogin.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Both buttons run the same required-field check. Their pickers answer through
                // onActivityResult with SELECTION_LOGIN or SELECTION_INSCRIPTION, which posts the
                // search.
                if(ValiderPourEtapeSuivante())
                {
                    afficherLogin();
                }
			}
		});

		bInscription.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(ValiderPourEtapeSuivante())
                {
                    afficherInscription();
                }
			}
		});

		/**
		 * Ecouteur du clic sur la listView
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter's item id is the row's idActivityToLaunch, so the id works as the
				// request code. Separator rows have negative ids and match no case.
				int requestCode = (int) parent.getItemIdAtPosition(position);

				switch (requestCode) {

				// Each picker receives the current request under "requete" and is started for a
				// result, with the row's code as request code.
				case SELECTION_MARQUE:
					Intent myIntent = new Intent(context,
							ChoixMarqueActivity.class);
					myIntent.putExtra("requete", request);
					startActivityForResult(myIntent, SELECTION_MARQUE);
					break;

				case SELECTION_KM:
					// The arguments are: numeric input, digit count, title, display prefix and
					// suffix, request key and row id. For example, kilometres accept 7 digits and
					// are shown as "< " plus the value plus " kms".
					ouvrirModaleLocal(true, 7, "Kilométrage max", "< ", " kms",
							"km", SELECTION_KM);
					break;

				case SELECTION_ANNEE_MAX:
					ouvrirModaleLocal(true, 4, "Année maximum", "< ", "",
							"annee_max", SELECTION_ANNEE_MAX);
					break;

				case SELECTION_ANNEE_MIN:
					ouvrirModaleLocal(true, 4, "Année minimum", "> ", "",
							"annee_min", SELECTION_ANNEE_MIN);
					break;

				case SELECTION_BUDGET:
					ouvrirModaleLocal(true, 8, "Votre budget", "~ ", " €",
							"budget", SELECTION_BUDGET);
					break;

				case SELECTION_NB_PORTES:
					ouvrirModaleLocal(true, 1, "Nombre de portes", "",
							" portes", "nb_portes", SELECTION_NB_PORTES);
					break;

				case SELECTION_FINITION:
					ouvrirModaleLocal(false, 20, "Finition", "", "", "finition",
							SELECTION_FINITION);
					break;

				case SELECTION_CATEGORIE:
					// On passe par ChoixCategorieActivity
					Intent myIntent2 = new Intent(context,
							ChoixCategorieActivity.class);
					myIntent2.putExtra("requete", request);
					startActivityForResult(myIntent2, SELECTION_CATEGORIE);
					break;

				case SELECTION_ENERGIE:
					Intent myIntent3 = new Intent(context,
							ChoixEnergieActivity.class);
					myIntent3.putExtra("requete", request);
					// The energy and transmission pickers both receive "AllAccepted" set to false.
					myIntent3.putExtra("AllAccepted", false);
					startActivityForResult(myIntent3, SELECTION_ENERGIE);
					break;

				case SELECTION_COULEUR_EXT:
					Intent myIntent4 = new Intent(context,
							ChoixCouleurActivity.class);
					myIntent4.putExtra("requete", request);
					// One colour picker serves both colour rows; "TypeCouleur" tells it which
					// request key to fill.
					myIntent4.putExtra("TypeCouleur", "couleur_ext");
					startActivityForResult(myIntent4, SELECTION_COULEUR_EXT);
					break;

				case SELECTION_COULEUR_INT:
					Intent myIntent5 = new Intent(context,
							ChoixCouleurActivity.class);

					myIntent5.putExtra("requete", request);
					myIntent5.putExtra("TypeCouleur", "couleur_int");
					startActivityForResult(myIntent5, SELECTION_COULEUR_INT);
					break;

				case SELECTION_COMMENTAIRE:
					Intent myIntentComment = new Intent(
							AutothequeActivity.this,
							ChoixCommentaireActivity.class);
					myIntentComment.putExtra("requete", request);
					startActivityForResult(myIntentComment, SELECTION_COMMENTAIRE);
					break;

				case SELECTION_TRANSMISSION:
					Intent myIntent6 = new Intent(context,
							ChoixTransmissionActivity.class);
					myIntent6.putExtra("requete", request);
					myIntent6.putExtra("AllAccepted", false);
					startActivityForResult(myIntent6, SELECTION_TRANSMISSION);
					break;
				}
				// The slide transition runs after every click, including clicks on separator rows
				// that start nothing.
				overridePendingTransition(R.anim.aun, R.anim.adeux);

			}

		});
		
		
	}
	
	/**
	 * Has the View-argument signature of a click handler and just delegates to normal back
	 * navigation.
	 */
	public void onBackPressed(View view){
		
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		overridePendingTransition(R.anim.animationleftright,
				R.anim.animationrightleft);
		// The result code is ignored. Only a missing data intent leaves the request and the rows
		// unchanged.
		if (data != null) {
			switch (requestCode) {
			// Login and sign-up return the request, possibly enriched, and the search is posted at
			// once.
			case SELECTION_LOGIN:
				request = data.getParcelableExtra("requete");
				posterRecherche();
				break;
			case SELECTION_INSCRIPTION:
				request = data.getParcelableExtra("requete");
				posterRecherche();
				break;
			default:
				// Every other code is treated as a picker for a single row: the request is
				// replaced, then that row is refreshed.
				request = data.getParcelableExtra("requete");
				refreshAdapter(requestCode);
				break;
			}
		}
	}

	/**
	 * Sets or clears one row by id, together with its request key. A null or empty value removes
	 * the key and blanks the row. Otherwise both the raw value and its display text are stored. An
	 * unknown id only causes a redraw.
	 */
	public void SelectionItemString(int id, String valueToDisplay,
			String value, String requestname) {
		FieldRecherche fr = ((ListViewAutothequeAdapter) listView.getAdapter())
				.getItemById(id);

		if (fr == null) {
			fr = new FieldRecherche(-1, "", "", "");
		} else {
			if (value == null || value.equals(""))
			{
				fr.setValueChamps("");
				request.remove(requestname);
			}
			else {
				fr.setValueChamps(valueToDisplay);
				request.put(requestname, value, valueToDisplay);
			}
		}

		((ListViewAutothequeAdapter) listView.getAdapter())
				.notifyDataSetChanged();
	}

	/**
	 * True only if Integer.parseInt accepts the string. For example, "-12" gives true, while null,
	 * "", "12.5" and "3000000000" (above int range) give false.
	 */
	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try {
			Integer.parseInt(s);

			// s is a valid integer

			isValidInteger = true;
		} catch (Exception ex) {
			// s is not an integer
		}

		return isValidInteger;
	}

	/**
	 * The current request goes to the login screen, and its result comes back under
	 * SELECTION_LOGIN.
	 */
	public void afficherLogin(){
		Intent myIntent = new Intent(AutothequeActivity.this,ChoixLoginActivity.class);
		myIntent.putExtra("requete",request);
		startActivityForResult(myIntent, SELECTION_LOGIN);
		overridePendingTransition(R.anim.aun, R.anim.adeux);
	}
	
	public void afficherInscription(){

		Intent myIntent = new Intent(AutothequeActivity.this,ChoixInscriptionActivity.class);
		myIntent.putExtra("requete",request);
		startActivityForResult(myIntent, SELECTION_INSCRIPTION);
		overridePendingTransition(R.anim.aun, R.anim.adeux);
	}
	
	/**
	 * field1 is read as the maximum and field2 as the minimum, and the check runs only when both
	 * are present and non-empty. Both values must then parse as int. For example, with max "2005"
	 * and min "2010", 2010 > 2005 and the warning modal opens. Equal years pass.
	 */
	private void verifierCoherence(String field1, String field2, String message)
	{
		if (request.get(field1)!=null && request.get(field2)!=null 
				&& !request.get(field1).equals("") && !request.get(field2).equals("")) {

			
			int max = Integer.parseInt(request.get(field1));
			int min = Integer.parseInt(request.get(field2));

			if (min > max) {
				ModalOk.displayModalOk(this, message);
			}
		}
	}
	
	private void VerifierCoherenceAnnee() {

		verifierCoherence("annee_max", "annee_min", "Attention, votre sélection d'année est incohérente");
		
	}

	/**
	 * Implémentation d'un POST sous forme d'AsyncTask
	 */
	private class POSTRequete extends AsyncTask<Void, Void, Void> {

		/**
		 * adresse is the post target. request is the same object the activity holds. retour is the
		 * reply body and stays null if any exception occurs.
		 */
		private String adresse;
		private Requete request;
		private String retour;

		public POSTRequete(String adresse, Requete request,
				String keyFirstParam, String valueFirstParam) {
			super();
			this.adresse = adresse;
			this.request = request;
			// On rajoute la clé à la querry
			this.request.put(keyFirstParam, valueFirstParam);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. It shows the shared dialog only if it
			// is not already showing.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		private String convertStreamToString(InputStream is) {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// stream as one token. An empty stream gives "". Closing the Scanner also closes the
			// stream.
			Scanner s = new Scanner(is).useDelimiter("\\A");
			try {
				return s.hasNext() ? s.next() : "";
			} finally {
				s.close();
			}
		}

		@Override
		protected void onPostExecute(Void result) {

			// Back on the UI thread, the dialog is hidden before the reply, or null, is passed to
			// doRetour.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			doRetour(retour);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A new client is made for each post, and its connections are shut down in the finally
			// block whatever the outcome.
			HttpClient client = new DefaultHttpClient();
			HttpPost post;

			try {
				post = new HttpPost(adresse);

				MultipartEntityBuilder multipartEntity = MultipartEntityBuilder
						.create();
				multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

				Map<String, String> requestMapMode = request.getMapMode();

				// posting a file
				for (Map.Entry<String, String> aEntry : requestMapMode.entrySet()) {
					// Any key starting with "file" is sent as a file part always named "file",
					// with the entry's value used as a file path. Every other entry becomes a
					// text/plain part under its own key.
					if (aEntry.getKey().startsWith("file")) {
						multipartEntity.addPart("file", new FileBody(new File(
								aEntry.getValue())));

					}
					// posting a param
					else {
						multipartEntity
								.addPart(aEntry.getKey(), new StringBody(aEntry
										.getValue(), ContentType.TEXT_PLAIN));
					}
				}

				// Prepare the HTTP request
				post.setEntity(multipartEntity.build());

				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();

				// The body is read whatever the HTTP status, so an error page becomes the message
				// shown by doRetour.
				retour = convertStreamToString(entity.getContent());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			// Nothing is returned through AsyncTask; onPostExecute reads the retour field instead.
			return null;
		}
	}

}
