/*
 * Shows the full detail of one listing whose id arrives as an intent extra, and lets the user call
 * or email the seller, open the photos full screen, toggle the listing as a favourite and open the
 * seller's other listings. Each onResume reads the current intent, refreshes the favourite star
 * and starts LoadDataAnnonce, which fetches the listing off the UI thread. If no listing comes
 * back, a modal closes the screen. Otherwise displayContent fills the price and title views and
 * the photo strip, shows or hides the call and email buttons, and builds the two-group expandable
 * list through prepareExpandableData.
 */
package com.fenrivex.vue.affichageannonces;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Client;
import com.fenrivex.modele.concreteEntities.DetailAnnonce;
import com.fenrivex.modele.local.MesFavoris;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.annuairepro.AnnuaireProClientDetailActivity;
import com.fenrivex.vue.utils.AttributValeur;
import com.fenrivex.vue.utils.ImageLoader;
import com.fenrivex.vue.utils.ModalMakeCallPhone;
import com.fenrivex.vue.utils.ModalSendEmail;
import com.fenrivex.vue.utils.modal.Modal;
import com.fenrivex.vue.utils.modal.executors.ModalOkExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AffichageDetailAnnonceActivity extends SuperActivity {

	public ImageLoader imageLoader;
	private IModelXML model;
	
	/**
	 * Key of the long extra that carries the listing id; loadContent falls back to -1 when it is
	 * absent.
	 */
	private final String EXTRA_IDANNONCE = "idAnnonce";
	private final String EXTRA_IDCLIENT = "idClient";
	
	private final String TYPE_EMAIL_ANNONCE = "typeEmailAnnonce";
	private final String TYPE_TEL_ANNONCE = "typeTelAnnonce";

	/**
	 * These labels must equal the attribute names written in prepareExpandableData, since
	 * onChildClick compares child attributes against them to choose between calling and emailing.
	 */
	private final String TELEPHONE = "Téléphone";
	private final String EMAIL = "Email";
	private final String BUTTON = "Button";
	
	/**
	 * Used both as the button label in the seller group and as the key of its listener in
	 * listButtonListener, so the adapter can find the listener from the row's value.
	 */
	private final String BUTTON_VOIR_TOUTES_ANNONCES = "Voir toutes les annonces";


	private ExpandableListDetailAnnonceAdapter expandableAdapter;
	private PhotosDetailAnnonceAdapter photosAdapter;

	private List<String> listDataHeader;
	private HashMap<String, List<AttributValeur>> listDataChild;
	private Map<String, View.OnClickListener> listButtonListener;


	private ProgressDialog progressDialog;
	private DetailAnnonce annonce;
	private Client client;

	private ExpandableListView expListView;
	private ImageButton boutonMettreEnFavori;
	private TextView textViewPrix;
	private TextView textViewMarqueSerie;
	private TextView textViewFinition;
	private LinearLayout layoutScrollDetailAnnonce;
	private Button buttonTel;
	private Button buttonEmail;

	private long idAnnonce;



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView adds content, and the
		// title layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_affichage_detail_annonce);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);

		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText
				.setText(getString(R.string.title_activity_affichage_detail_annonce));

		
		// Ajout des boutons de navigation généraux
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) this
				.findViewById(R.id.mainLayoutAffichageDetailAnnonce);
		lt.addView(listeBoutonBas.getView());

		LinearLayout header = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_affichage_detail_annonce_header,
						null);

		model = ModelXML.getInstance();

		imageLoader = new ImageLoader(getApplicationContext());

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Chargement...");

		expListView = (ExpandableListView) findViewById(R.id.expandableListViewAffichageDetailAnnonce);
		// The header is attached here, before displayContent sets any adapter, which older
		// platform versions require for header views.
		expListView.addHeaderView(header);

		expListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(
							ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {

						// Reads the fields filled by prepareExpandableData, so the lookup only
						// works once a listing has been displayed; rows reach this listener only
						// when the adapter marks them selectable.
						AttributValeur attributValeur = listDataChild
								.get(listDataHeader.get(groupPosition)).get(
										childPosition);

						if (attributValeur.getAttribut().equals(TELEPHONE)) {
							ModalMakeCallPhone.makeCallPhone(AffichageDetailAnnonceActivity.this, TYPE_TEL_ANNONCE, idAnnonce, attributValeur.getValeur());
						}
						if (attributValeur.getAttribut().equals(EMAIL)) {
							// Uses the client and annonce fields assigned in displayContent to
							// fill the email.
							ModalSendEmail.sendEmail(AffichageDetailAnnonceActivity.this, TYPE_EMAIL_ANNONCE, idAnnonce, client.getNom(), attributValeur.getValeur(), annonce.getPrix(), annonce.getMarque(), annonce.getSerie());
						}
						

							// Returning false leaves the click unconsumed.
							return false;
						}
					});
		

		// début modal go/nogo sauvegarde annonce

		boutonMettreEnFavori = (ImageButton) findViewById(R.id.buttonSauvegarderAnnonce);
		boutonMettreEnFavori.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// custom dialog
				final Dialog dialog = new Dialog(
						AffichageDetailAnnonceActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.modal_go_nogo);

				TextView text = (TextView) dialog.findViewById(R.id.text);

				// The question is chosen from the favourite state at the moment the dialog opens,
				// so it always offers the opposite action.
				if (MesFavoris.isInFavori(getApplicationContext(), idAnnonce)) {
					text.setText("Retirer cette annonce des favoris ?");
				} else {
					text.setText("Ajouter cette annonce aux favoris ?");
				}

				Button buttonNogo = (Button) dialog
						.findViewById(R.id.buttonNogo);
				buttonNogo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
				buttonGo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// setUnsetFavori toggles the stored state and returns the new one, which
						// picks the star drawable.
						boolean isFavoris = MesFavoris.setUnsetFavori(
								getApplicationContext(), idAnnonce);

						if (isFavoris) {
							boutonMettreEnFavori
									.setBackgroundResource(R.drawable.ic_star_full_red);

						} else {
							boutonMettreEnFavori
									.setBackgroundResource(R.drawable.ic_star_empty_red);
						}

						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		// fin modal sauvegarde résultat annonce

		textViewPrix = (TextView) findViewById(R.id.prix);
		textViewMarqueSerie = (TextView) findViewById(R.id.marqueSerieEnergie);
		textViewFinition = (TextView) findViewById(R.id.finition);

		layoutScrollDetailAnnonce = (LinearLayout) findViewById(R.id.layoutScrollAffichageDetailAnnonce);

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
		// Replacing the stored intent lets the following onResume, through loadContent, read the
		// new listing id instead of the one the activity was first started with.
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means the data and the favourite star are fetched again each
		// time the screen returns to the foreground.
		loadContent();
	}

	// recupere l'id de l'annonce depuis l'intent
	protected void loadContent() {

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra yields -1, which is passed to the model as is.
			idAnnonce = intent.getLongExtra(EXTRA_IDANNONCE, -1);

			// test si in favoris ou pas
			if (MesFavoris.isInFavori(getApplicationContext(), idAnnonce)) {
				boutonMettreEnFavori
						.setBackgroundResource(R.drawable.ic_star_full_red);

			} else {
				boutonMettreEnFavori
						.setBackgroundResource(R.drawable.ic_star_empty_red);
			}

			// A new task is started each time, since an AsyncTask instance can only be executed
			// once.
			new LoadDataAnnonce().execute();
		}
	}

	protected void displayContent() {

		// client must be set before prepareExpandableData, which reads it for the seller group.
		client = annonce.getClient();

		photosAdapter = new PhotosDetailAnnonceAdapter(this,
				annonce.getPhotos());

		// Must run before the adapter is built, because it creates the header list, the child map
		// and the listener map that are handed to it.
		prepareExpandableData();

		// setting list adapter
		expandableAdapter = new ExpandableListDetailAnnonceAdapter(
				getApplicationContext(), listDataHeader, listDataChild, listButtonListener);
		expListView.setAdapter(expandableAdapter);

		// For example, a price of 12500 shows as "12500 €".
		textViewPrix.setText(annonce.getPrix() + " €");
		textViewMarqueSerie.setText(annonce.getMarque() + " "
				+ annonce.getSerie() + " " + annonce.getEnergie());
		textViewFinition.setText(annonce.getFinition());

		// Clearing first keeps the thumbnails from being added again each time a resume reloads
		// the listing.
		layoutScrollDetailAnnonce.removeAllViews();

		for (int i = 0; i < photosAdapter.getCount(); i++) {
			View item = photosAdapter.getView(i, null, null);

			// Listener clic sur image
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(
							AffichageDetailAnnonceActivity.this,
							FullScreenPhotosActivity.class);
					// The clicked view's index makes the full-screen pager open on the same photo;
					// the cast below requires the photo list to be an ArrayList at runtime.
					intent.putExtra("position",
							photosAdapter.getIndexByView(view));
					intent.putExtra("photos",
							(ArrayList<String>) annonce.getPhotos());
					startActivity(intent);
				}

			});

			layoutScrollDetailAnnonce.addView(item);
		}

		// evenemnt click bouton
		buttonTel = (Button) findViewById(R.id.buttonTel);

		// INVISIBLE rather than GONE keeps the button's space in the layout when the seller has no
		// first phone number.
		if (client.getTel1() == null || client.getTel1().length() == 0) {
			// invisible
			buttonTel.setVisibility(View.INVISIBLE);
		} else {
			// visible
			buttonTel.setVisibility(View.VISIBLE);

			buttonTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is read from client when clicked, not when the listener is
					// created.
					ModalMakeCallPhone.makeCallPhone(AffichageDetailAnnonceActivity.this, TYPE_TEL_ANNONCE, idAnnonce, client.getTel1());
				}
			});

		}

		// evenemnt click bouton
		buttonEmail = (Button) findViewById(R.id.buttonEmail);

		// Same rule as the phone button: no email, no visible button.
		if (client.getEmail() == null || client.getEmail().length() == 0) {
			// invisible
			buttonEmail.setVisibility(View.INVISIBLE);
		} else {
			// visible
			buttonEmail.setVisibility(View.VISIBLE);

			buttonEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ModalSendEmail.sendEmail(AffichageDetailAnnonceActivity.this, TYPE_EMAIL_ANNONCE, idAnnonce, client.getNom(), client.getEmail(), annonce.getPrix(), annonce.getMarque(), annonce.getSerie());

				}
			});

		}

		// ouverture du premier groupe disponible

		if (expandableAdapter.getGroup(0) != null) {

			// Opens the vehicle group first, falling back to the seller group.
			expListView.expandGroup(0);

		} else {

			if (expandableAdapter.getGroup(1) != null) {

				expListView.expandGroup(1);

			}

		}

	}

	/*
	 * Preparing the list data
	 */
	protected void prepareExpandableData() {

		// Group order here sets group positions: 0 is the vehicle, 1 is the seller.
		listDataHeader = new ArrayList<String>();

		String detailVoitureString = "Caractéristiques du véhicule";
		listDataHeader.add(detailVoitureString);
		String detailVendeurString = "Vendeur";
		listDataHeader.add(detailVendeurString);

		// Adding child data
		listDataChild = new HashMap<String, List<AttributValeur>>();

		// A copy-on-write list lets the loop below remove entries while iterating, because its
		// iterator walks a snapshot and does not throw ConcurrentModificationException.
		CopyOnWriteArrayList<AttributValeur> listeDetailVoiture = new CopyOnWriteArrayList<AttributValeur>();

		listeDetailVoiture.add(new AttributValeur("Catégorie", annonce
				.getCategorie()));
		listeDetailVoiture.add(new AttributValeur("Boîte de vitesses", annonce
				.getTransmission()));
		listeDetailVoiture.add(new AttributValeur("Kilometrage", annonce.getKm()));
		listeDetailVoiture.add(new AttributValeur("Année", annonce.getAnnee()));
		listeDetailVoiture.add(new AttributValeur("Puissance din", annonce
				.getPuissance_din()));
		listeDetailVoiture.add(new AttributValeur("Puissance fisc", annonce
				.getPuissance_fisc()));
		listeDetailVoiture.add(new AttributValeur("Co2", annonce.getCo2()));
		listeDetailVoiture.add(new AttributValeur("Nombre de portes", annonce
				.getNb_portes()));
		listeDetailVoiture.add(new AttributValeur("Couleur extérieur", annonce
				.getCouleur_ext()));
		listeDetailVoiture.add(new AttributValeur("Couleur intérieur", annonce
				.getCouleur_int()));
		listeDetailVoiture.add(new AttributValeur("Garantie", annonce
				.getGarantie()));
		listeDetailVoiture.add(new AttributValeur("Descriptif", annonce
				.getDescriptif()));
		

		// suppression des string vides si null
		for (AttributValeur attributValeur : listeDetailVoiture) {
			// Drops rows whose value is null or empty, so the adapter, which calls length() on
			// values, only gets non-null strings.
			if (attributValeur.getValeur() == null
					|| attributValeur.getValeur().equals("")) {
				listeDetailVoiture.remove(attributValeur);
			}
		}

		listDataChild.put(detailVoitureString, listeDetailVoiture); // Header,
																	// Child
																	// data

		CopyOnWriteArrayList<AttributValeur> listeDetailVendeur = new CopyOnWriteArrayList<AttributValeur>();

		listeDetailVendeur.add(new AttributValeur("Nom", client.getNom()));

		// For example "1 rue X", "75001", "Paris" and "75" give "1 rue X\n75001\nParis\n(75)". As
		// a concatenation this value is never null or empty, so the filter always keeps this row.
		listeDetailVendeur.add(new AttributValeur("Adresse", client
				.getAdresse()
				+ "\n"
				+ client.getCp()
				+ "\n"
				+ client.getVille() + "\n(" + client.getDepartement() + ")"));

		// Both numbers share the Téléphone label so that either row, when present, dials on click;
		// an empty second number is removed below.
		listeDetailVendeur.add(new AttributValeur("Téléphone", client.getTel1()));
		listeDetailVendeur.add(new AttributValeur("Téléphone", client.getTel2()));
		listeDetailVendeur.add(new AttributValeur("Email", client.getEmail()));
		listeDetailVendeur.add(new AttributValeur("Contact", client.getContact()));
		// The value is the label shown on the button and also the key the adapter uses to fetch
		// its listener.
		listeDetailVendeur.add(new AttributValeur("Button", BUTTON_VOIR_TOUTES_ANNONCES));
		
		// suppression des string vides si null
		for (AttributValeur attributValeur : listeDetailVendeur) {
			if (attributValeur.getValeur() == null
					|| attributValeur.getValeur().equals("")) {
				listeDetailVendeur.remove(attributValeur);
			}
		}

		listDataChild.put(detailVendeurString, listeDetailVendeur); // Header,
																	// Child
																	// data
		
		
		// remplissage de la liste de click listener
		listButtonListener = new ConcurrentHashMap<String, View.OnClickListener> ();
		listButtonListener.put(BUTTON_VOIR_TOUTES_ANNONCES,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								AffichageDetailAnnonceActivity.this,
								AnnuaireProClientDetailActivity.class);

						// The client id is passed as a long extra under the idClient key, and the
						// screen is started for a result with request code 0.
						Long clientId = Integer.valueOf(client.getIdClient())
								.longValue();
						intent.putExtra(EXTRA_IDCLIENT, clientId);

						startActivityForResult(intent, 0);

					}
				});
	}


	private class LoadDataAnnonce extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Guards against calling show twice when a new load starts while the dialog is still
			// up.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread; the long id is narrowed to an int, so -1 stays -1. The
			// result is stored in the shared field and read later in onPostExecute on the UI
			// thread.
			annonce = model.getDetailAnnonce(Long.valueOf(idAnnonce)
					.intValue());

			return null;
		}

		@Override
		protected void onPostExecute(Void p) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null result means no listing was found; the OK button finishes the activity
			// instead of showing an empty screen.
			if (annonce == null) {
				Modal.displayModalOk(AffichageDetailAnnonceActivity.this,
						"Cette annonce n'existe plus", new ModalOkExecutor() {

							@Override
							public void executeOk() {
								finish();
							}
						});

			} else {
				displayContent();
			}

		}

	}

}
