/*
 * Shows one professional client's details above a paged list of that client's ads, and lets the
 * user sort the ads, call or email the client, or open one ad's detail. On each resume,
 * loadContent compares the client id in the current intent with the last id loaded. Only when the
 * id has changed does it reset the request, page counter and list, then call loadMoreData. trier
 * performs the same reset when the sort changes. loadMoreData starts a LoadDataClient task that
 * fetches the client detail and the next page of 20 ads off the UI thread; back on the UI thread
 * the task appends the page, re-adds the sentinel "more" row when the page was full, and refreshes
 * the header through displayContent. The list, page counter, request, sort and reload counter are
 * shared between the activity, the adapter and these tasks.
 */
package com.fenrivex.vue.annuairepro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.modele.concreteEntities.ClientDetail;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.affichageannonces.AffichageDetailAnnonceActivity;
import com.fenrivex.vue.utils.ImageLoader;
import com.fenrivex.vue.utils.ModalMakeCallPhone;
import com.fenrivex.vue.utils.ModalSendEmail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnnuaireProClientDetailActivity extends SuperActivity
{
	/**
	 * Key of the long extra that selects the client; when the extra is absent, loadContent reads
	 * -1.
	 */
	private final String EXTRA_IDCLIENT = "idClient";
	/**
	 * Key under which the clicked ad's id is passed to AffichageDetailAnnonceActivity.
	 */
	private final String EXTRA_IDANNONCE = "idAnnonce";
	/**
	 * Type tag handed to ModalSendEmail.sendEmail together with the client's id, name and email.
	 */
	private final String TYPE_EMAIL_CLIENT = "typeEmailClient";
	
	private ProgressDialog progressDialog;
	private ListView listViewAnnoncesClient;
	/**
	 * The adapter holds this same list instance, so it is cleared and appended to in place, never
	 * replaced; after a full page it ends with annonceMoreAnnonces.
	 */
	private List<Annonce> listeAnnoncesClient;
	/**
	 * Sentinel row recognised by reference (==), not by content, both in the click listener and in
	 * the adapter; its id is -1.
	 */
	private Annonce annonceMoreAnnonces;
    private AnnuaireProClientDetailAnnoncesAdapter adapter;
    
	private IModelXML model;
    public ImageLoader imageLoader;

    private ClientDetail clientDetail;
    private long idClient;
    /**
     * Client last loaded; both ids start at -1, so an intent without the extra (also read as -1)
     * loads nothing.
     */
    private long idClientPrec;
    
    /**
     * Reused across pages: the client key is set once per client, while each LoadDataClient
     * rewrites limit_from, limit and the order keys.
     */
    private Requete requete;
    /**
     * Sort field and direction sent with each page; empty strings mean no sort.
     */
    private String order;
    private String orderOption;
	/**
	 * Pages requested so far for the current client and sort; reset to 0, then incremented by each
	 * task before it computes its offset.
	 */
	private int numPage;
	// Counts the restarts from page 1, so that a page loaded for an earlier client or sort is dropped.
	private int rechargement;
	/**
	 * Becomes false once a page comes back empty; while it is false, loadMoreData starts nothing.
	 */
	private boolean moreDataToLoad;
    
    private LinearLayout layoutTelEmail;
    private Button buttonTel;
    private Button buttonEmail;
    private RelativeLayout layoutNom;
    private ImageView imageViewLogo;
	private TextView textViewNom;
	private TextView textViewAdresse;
	private LinearLayout layoutHoraires;
    private TextView textViewHoraires;
	private LinearLayout layoutServices;
    private TextView textViewServices;
	private LinearLayout layoutDistributeur;
    private TextView textViewDistributeur;
	private RelativeLayout layoutSeparator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to take effect.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_annuaire_pro_client_detail);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		
		TextView textViewActivityTitleText = (TextView)findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_annuaire_pro_client_detail));
		      
		ListeBoutonBas  listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutAnnuaireProClientDetail);
		lt.addView(listeBoutonBas.getView());

        imageLoader = new ImageLoader(getApplicationContext());
        model = ModelXML.getInstance();
        
        idClient = -1;
        idClientPrec = -1;

        listeAnnoncesClient = new CopyOnWriteArrayList<Annonce>();
		annonceMoreAnnonces = new Annonce(-1, null, "Plus d'annonces", null, null, null, null, 0, null, null, null, null); 	
        adapter = new AnnuaireProClientDetailAnnoncesAdapter(this, listeAnnoncesClient, annonceMoreAnnonces);
		
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Chargement...");
        
        listViewAnnoncesClient = (ListView)findViewById(R.id.listeAnnoncesClient);
        listViewAnnoncesClient.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// ListView positions count the header as position 0, so position - 1 indexes the
				// adapter; the header and footer are non-selectable and never reach this listener.
				if (adapter.getItem(position - 1) == annonceMoreAnnonces)
				{
					loadMoreData();
				}
				else
				{
					// On lance une nouvelle activité pour afficher le détail de l'annonce sélectionnée
					Intent intent = new Intent(AnnuaireProClientDetailActivity.this, AffichageDetailAnnonceActivity.class);
					// id is the adapter's getItemId, the ad's database id, passed through the
					// ListView's header-wrapping adapter.
					intent.putExtra(EXTRA_IDANNONCE, id);
					// Started for a result only so that onActivityResult runs on return; the
					// result itself is never read.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.aun, R.anim.adeux);
				}
			}
		}
		);
        
		// Vue qui correspond à l'en-tête de la listView
		LayoutInflater inflater = getLayoutInflater();
	    LinearLayout header = (LinearLayout) inflater.inflate(R.layout.activity_annuaire_pro_client_detail_header_listview, listViewAnnoncesClient, false);
		
		// On ajoute la vue en entête de la listView (de manière non sélectionnable)
	    listViewAnnoncesClient.addHeaderView(header, null, false);
	    // Ajout d'un footer vide et non sélectionnable
	    listViewAnnoncesClient.addFooterView(new View(this), null, false);
        
		// Affecte l'adapter à la liste de valeur
        listViewAnnoncesClient.setAdapter(adapter);
		// Shown instead of the list while the adapter has no rows.
		listViewAnnoncesClient.setEmptyView(findViewById(R.id.empty));
		
		layoutNom = (RelativeLayout)findViewById(R.id.nom);
		imageViewLogo = (ImageView)layoutNom.findViewById(R.id.image);
		textViewNom = (TextView)layoutNom.findViewById(R.id.texte);
		textViewAdresse = (TextView)layoutNom.findViewById(R.id.texte2);

		layoutTelEmail = (LinearLayout)findViewById(R.id.tel_email);
		buttonTel = (Button)layoutTelEmail.findViewById(R.id.buttonTel);
		buttonEmail = (Button)layoutTelEmail.findViewById(R.id.buttonEmail);        

		layoutHoraires = (LinearLayout)findViewById(R.id.horaires);
		textViewHoraires = (TextView)layoutHoraires.findViewById(R.id.lblListItemRight);
		TextView textViewHorairesLabel = (TextView)layoutHoraires.findViewById(R.id.lblListItemLeft);
		textViewHorairesLabel.setText("Horaires");
		
		layoutServices = (LinearLayout)findViewById(R.id.services);
		textViewServices = (TextView)layoutServices.findViewById(R.id.lblListItemRight);
		TextView textViewServicesLabel = (TextView)layoutServices.findViewById(R.id.lblListItemLeft);
		textViewServicesLabel.setText("Services");

		layoutDistributeur = (LinearLayout)findViewById(R.id.distributeur);
		textViewDistributeur = (TextView)layoutDistributeur.findViewById(R.id.lblListItemRight);
		TextView textViewDistributeurLabel = (TextView)layoutDistributeur.findViewById(R.id.lblListItemLeft);
		textViewDistributeurLabel.setText("Distributeur");
		
        layoutSeparator = (RelativeLayout)findViewById(R.id.separator);
		TextView textViewSeparator = (TextView)layoutSeparator.findViewById(R.id.texte);
		textViewSeparator.setText("Annonces du vendeur");
		
		Button buttonHeader = (Button)layoutSeparator.findViewById(R.id.button);
		buttonHeader.setText("Trier");
		buttonHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_ic_sort_white_to_red, 0, 0, 0);
		// Opens the sort dialog, whose choices end in trier.
		buttonHeader.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { modalTrier(); } } );		
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Plays the reverse transition when the ad detail screen returns; requestCode, resultCode
		// and data are ignored.
		overridePendingTransition(R.anim.animationleftright, R.anim.animationrightleft);
	}

	public void onBackPressed(View view)
    {
        onBackPressed();
    }
	
	@Override
	public void onBackPressed()
    {    	
    	super.onBackPressed();
    }

	@Override
	protected void onNewIntent(Intent newIntent)
	{
		// Replacing the stored intent lets the following onResume read the new client id; without
		// this, getIntent would keep returning the first intent and the new client would not load.
		this.setIntent(newIntent);
	}
    // onResume est appelé à chaque fois que l'activity apparaît (ce qui inclue son lancement)
	@Override
	protected void onResume()
    {
        super.onResume();
        // Charge le contenu du client
        loadContent();
    }

    // Charge la page du client en fonction de l'id passée quand l'activité est lancée 
    protected void loadContent()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
	        // Returning from an ad detail resumes with the same id, so nothing reloads; only a
	        // different id resets the list.
	        idClient = intent.getLongExtra(EXTRA_IDCLIENT, -1);
	        
	    	if (idClient != idClientPrec)
	    	{
		        idClientPrec = idClient;
		
				// A fresh request drops the order and paging keys left over from the previous
				// client.
				requete = new Requete();
				requete.put("client", Long.toString(idClient));
				
				numPage = 0;
				order = "";
				orderOption = "";
		        moreDataToLoad = true;
		        // Bumping the counter makes any task still running for the previous client discard
		        // its page in onPostExecute.
		        rechargement++;
		        listeAnnoncesClient.clear();
		        loadMoreData();
		        
		        // Scrolls back to position 0, the header.
		        listViewAnnoncesClient.setSelection(0);
	    	}
        }
    }
    
    // Pour la pagination de la listView (pour charger plus d'annonces)
    public synchronized void loadMoreData()
	{
		// Called from the click listener and from the adapter whenever it draws the sentinel row;
		// synchronized lets only one caller at a time check the flag and start a task.
		if (moreDataToLoad)
		{
	    	new LoadDataClient().execute();
		}
	}
    
    //Charge les données du client dans un Thread à part, afin que l'interface de l'utilisateur ne soit pas bloquée
	private class LoadDataClient extends AsyncTask<Void, Void, Void>
	{
		private List<Annonce> l_listeAnnoncesClient;
		private int rechargementCharge;
		
		@Override
		protected void onPreExecute()
		{
			// Several loads share one dialog, so it is shown only if it is not already visible.
			if (!progressDialog.isShowing())
			{
				progressDialog.show();
			}
		}
	
		@Override
		protected Void doInBackground(Void... params)
		{
	        // Snapshot of the reload counter, compared again in onPostExecute.
	        rechargementCharge = rechargement;
	        // The client detail is fetched again with every page; the long id is narrowed to int
	        // for the model call.
	        clientDetail = model.getClientDetail(Long.valueOf(idClient).intValue());
	        
	        // Chargement des annonces de la liste.
	        numPage++;
			// After a reset, the first call moves numPage from 0 to 1 and gives offset 0; the next
			// gives (2 - 1) * 20 = 20, so pages cover rows 0-19, then 20-39, and so on.
			int i_limit_from = (numPage - 1) * 20;

			requete.put("limit_from", Integer.toString(i_limit_from));
			requete.put("limit", "20");

			// An empty order or option takes its key out of the request.
			if (order.length() > 0) requete.put("order", order); else requete.remove("order");
			if (orderOption.length() > 0) requete.put("order_option", orderOption); else requete.remove("order_option");

			// Blocking model call on the background thread; its result is read only in
			// onPostExecute.
			l_listeAnnoncesClient = model.getAnnonces(requete);
	
	        return null;
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			// A page of an earlier client or sort is not added to the new list; the newer load
			// dismisses the dialog.
			if (rechargementCharge != rechargement) return;
			// The sentinel is removed before the new page is appended, so it can be re-added at
			// the end.
			listeAnnoncesClient.remove(annonceMoreAnnonces);
			// addAll reports whether the list changed: a page of 7 ads gives true and further
			// loads stay allowed, while an empty page gives false and stops them.
			moreDataToLoad = listeAnnoncesClient.addAll(l_listeAnnoncesClient);
			// Only a full page of 20 brings back the "more" row, so a page of 7 ends the list
			// without it.
			if (l_listeAnnoncesClient.size() >= 20) listeAnnoncesClient.add(annonceMoreAnnonces);
			if (progressDialog.isShowing())
		    {
		    	progressDialog.dismiss();
		    }
			
			displayContent();
		}
	}
    
    // Quand les données sont chargées, on affichage l'interface
    protected void displayContent()
    {
		// Tells the ListView that the shared list changed, so it redraws its rows.
		adapter.notifyDataSetChanged();
		
		imageLoader.DisplayImage(clientDetail.getImage(), imageViewLogo);
		textViewNom.setText(clientDetail.getNom());
		// Address on two lines: street, then postcode and city.
		textViewAdresse.setText(clientDetail.getAdresse() + "\n" + clientDetail.getCp() + " " + clientDetail.getVille());
		
		// Each optional row is hidden when its value is null or empty.
		displayTextView(layoutHoraires, textViewHoraires, clientDetail.getHoraires());
		displayTextView(layoutServices, textViewServices, clientDetail.getServices());
		displayTextView(layoutDistributeur, textViewDistributeur, clientDetail.getDistributeur());

		// Tél et email désactivés si pas de numéro de tel et email
		if (clientDetail.getTel1() != null && clientDetail.getTel1().length() != 0)
		{
			buttonTel.setVisibility(View.VISIBLE);
			// The listener reads the clientDetail field at click time, so it uses the detail from
			// the latest load.
			buttonTel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { makeCallPhone(clientDetail.getTel1());	} } );	
		}
		else
		{
			// INVISIBLE, unlike the GONE used in displayTextView, keeps the button's space in the
			// layout.
			buttonTel.setVisibility(View.INVISIBLE);
		}

		if (clientDetail.getEmail() != null && clientDetail.getEmail().length() != 0)
		{
			buttonEmail.setVisibility(View.VISIBLE);
			buttonEmail.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { ModalSendEmail.sendEmail(AnnuaireProClientDetailActivity.this, TYPE_EMAIL_CLIENT, Long.valueOf(idClient),
					clientDetail.getNom(), clientDetail.getEmail()); }	} );
		}
		else
		{
			buttonEmail.setVisibility(View.INVISIBLE);
		}
    }
	
	protected void displayTextView(LinearLayout layout, TextView textView, String value)
	{
		// Null is tested first, so equals is never called on null; GONE removes the whole row,
		// label included, from the layout.
		if (value == null || value.equals(""))
		{
			layout.setVisibility(View.GONE);
		}
		else
		{
			textView.setText(value);
			layout.setVisibility(View.VISIBLE);
		}
	}
    
	// Lance une fenêtre modale pour donner à l'appelant le choix d'appeler le numéro de téléphone passé
	protected void makeCallPhone(String phoneNumber)
	{
		ModalMakeCallPhone.makeCallPhone(this, null, null, phoneNumber);
	}
	
	// Lance une fenêtre modale de tri.
	protected void modalTrier()
    {
		// A new dialog is built on every tap; each of its buttons closes it through finModalTrier.
		final Dialog modalTrier = new Dialog(this);
		modalTrier.requestWindowFeature(Window.FEATURE_NO_TITLE);
		modalTrier.setContentView(R.layout.modal_trier);
		
		TextView text = (TextView) modalTrier.findViewById(R.id.text);
		text.setText("Trier par ?");

		Button buttonAucunFiltre = (Button)modalTrier.findViewById(R.id.buttonAucunFiltre);
		// "No filter" sends empty strings, which doInBackground turns into removing both order
		// keys from the request.
		buttonAucunFiltre.setOnClickListener(new Button.OnClickListener()
			{ public void onClick(View v) { finModalTrier(modalTrier, "", ""); } } );

		LinearLayout linearLayoutTriPrix = (LinearLayout)modalTrier.findViewById(R.id.layoutTriPrix);
		TextView textViewPrix = (TextView)linearLayoutTriPrix.findViewById(R.id.textViewTri);
		textViewPrix.setText("Prix");
		Button buttonTriPrixDecroissant = (Button)linearLayoutTriPrix.findViewById(R.id.buttonDecroissant);
		buttonTriPrixDecroissant.setOnClickListener(new Button.OnClickListener()
			{ public void onClick(View v) { finModalTrier(modalTrier, "prix", "desc"); } } );
		Button buttonTriPrixCroissant = (Button)linearLayoutTriPrix.findViewById(R.id.buttonCroissant);
		buttonTriPrixCroissant.setOnClickListener(new Button.OnClickListener()
			{ public void onClick(View v) { finModalTrier(modalTrier, "prix", "asc"); } } );

		LinearLayout linearLayoutTriKm = (LinearLayout)modalTrier.findViewById(R.id.layoutTriKm);
		TextView textViewKm = (TextView)linearLayoutTriKm.findViewById(R.id.textViewTri);
		textViewKm.setText("Kilométrage");
		Button buttonTriKmDecroissant = (Button)linearLayoutTriKm.findViewById(R.id.buttonDecroissant);
		buttonTriKmDecroissant.setOnClickListener(new Button.OnClickListener()
			{ public void onClick(View v) { finModalTrier(modalTrier, "km", "desc"); } } );
		Button buttonTriKmCroissant = (Button)linearLayoutTriKm.findViewById(R.id.buttonCroissant);
		buttonTriKmCroissant.setOnClickListener(new Button.OnClickListener()
			{ public void onClick(View v) { finModalTrier(modalTrier, "km", "asc"); } } );
		
		LinearLayout linearLayoutTriAnnee = (LinearLayout)modalTrier.findViewById(R.id.layoutTriAnnee);
		TextView textViewAnnee = (TextView)linearLayoutTriAnnee.findViewById(R.id.textViewTri);
		textViewAnnee.setText("Année");
		Button buttonTriAnneeDecroissant = (Button)linearLayoutTriAnnee.findViewById(R.id.buttonDecroissant);
		buttonTriAnneeDecroissant.setOnClickListener(new Button.OnClickListener()
			{ public void onClick(View v) { finModalTrier(modalTrier, "annee", "desc"); } } );
		Button buttonTriAnneeCroissant = (Button)linearLayoutTriAnnee.findViewById(R.id.buttonCroissant);
		buttonTriAnneeCroissant.setOnClickListener(new Button.OnClickListener()
			{ public void onClick(View v) { finModalTrier(modalTrier, "annee", "asc"); } } );
				
		modalTrier.show();
    }

	protected void finModalTrier(Dialog modalTrier, String order, String order_option)
	{
		// Dismissed before sorting, so the dialog is gone while the first page of the new sort
		// loads.
		modalTrier.dismiss();
		trier(order, order_option);
	}
	
	protected void trier(String order, String order_option)
	{
		// Choosing the current sort again does nothing. For example, going from prix/asc to
		// prix/desc reloads the list, but pressing prix/asc twice does not.
		if (!order.equals(this.order) || !order_option.equals(this.orderOption))
		{
			numPage = 0;
			this.order = order;
			this.orderOption = order_option;
	        moreDataToLoad = true;
	        // As in loadContent, bumping the counter makes a page still loading for the previous
	        // sort be dropped.
	        rechargement++;
	        listeAnnoncesClient.clear();
	        loadMoreData();
	        
	        // Unlike loadContent, which scrolls to the header, this places the first ad at the
	        // top.
	        listViewAnnoncesClient.setSelectionAfterHeaderView();
		}
	}
}
