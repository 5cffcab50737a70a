/*
 * Home screen: it adds the bottom button bar and fills a horizontal strip with the latest listings
 * from the shared ModelXML singleton, and each item opens that listing's detail screen. After
 * every resume it reads the current intent's extras and may go on to the alerts list (for
 * "fromNotif") or to one of the bottom-bar screens. onNewIntent swaps in the newest intent so that
 * onPostResume sees its extras. Back asks for confirmation before leaving.
 */
package com.fenrivex.vue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.actualites.ActualitesActivity;
import com.fenrivex.vue.adapters.DernieresAnnoncesAdapter;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.affichageannonces.AffichageDetailAnnonceActivity;
import com.fenrivex.vue.alertes.AlertesActivity;
import com.fenrivex.vue.annuairepro.AnnuaireProChoixDepartementActivity;
import com.fenrivex.vue.autotheque.AutothequeActivity;
import com.fenrivex.vue.autres.AutresActivity;
import com.fenrivex.vue.autres.MesAlertesActivity;
import com.fenrivex.vue.rechercheAnnonce.RechercheActivity;
import com.fenrivex.vue.vendre.VendreActivity;

import java.util.List;

public class MainActivity extends SuperActivity 
{
	private ImageView buttonArrowLeft;
	private ImageView buttonArrowRight;
	private HorizontalScrollView scrollDernieresAnnonces;
	private LinearLayout layoutScrollDernieresAnnonces;
	
	private List<Annonce> listeAnnonces;
	private DernieresAnnoncesAdapter adapter;
	private Context context;
	private IModelXML model;
	
	/**
	 * Values read from the EXTRA_NOM_INTENT extra in onPostResume to pick which bottom-bar screen
	 * to open next.
	 */
	public static final int INTENT_ANNONCE = 10;
	public static final int INTENT_VENDRE = 11;
	public static final int INTENT_ALERTE = 12;
	public static final int INTENT_ACTUALITE = 13;
	public static final int INTENT_AUTRE = 14;
	public static final String EXTRA_NOM_INTENT = "isFromBoutonBas";
	
	private final String EXTRA_IDANNONCE = "idAnnonce";
	
	private boolean isFromNotif = false;
	
	/**
	 * setIntent is needed because getIntent() would otherwise keep returning the intent that
	 * created the activity, so onPostResume would miss the new extras.
	 */
	@Override
	protected void onNewIntent( Intent intent )
	{
	     System.out.println("onResume Main");
	     setIntent( intent );
	}
	
	/**
	 * Runs after onResume, so the index reset to 0 there is then overwritten by a redirect case,
	 * e.g. extra 12 sets index 2 and opens AlertesActivity.
	 */
	protected void onPostResume() 
	{
		super.onPostResume();
		
		isFromNotif = getIntent().getBooleanExtra("fromNotif", false);
		
		if(isFromNotif)
		{
			// The extra is removed so that a later resume with the same intent does not open the
			// alerts list again.
			isFromNotif = false;
			getIntent().removeExtra("fromNotif");
			Intent i = new Intent(context, MesAlertesActivity.class);
			startActivity(i);
		}
		
		// -1 is the default when the extra is absent and means no redirect.
		int isFromBoutonBas = getIntent().getIntExtra(EXTRA_NOM_INTENT, -1);
		// Removed like "fromNotif", so that coming back to this screen does not redirect again.
		getIntent().removeExtra(EXTRA_NOM_INTENT);
		
		if(isFromBoutonBas != -1)
		{
			overridePendingTransition(0,0);
			// Index mapping used by the bottom bar: 0 home, 1 vendre, 2 alertes, 3 actualités, 4
			// autres. Any other value, such as INTENT_ANNONCE (10), matches no case, so the only
			// effect is the disabled transition.
			switch (isFromBoutonBas)
			{
				case INTENT_AUTRE:
				{
					ListeBoutonBas.indiceButtonSelected = 4;
					Intent i = new Intent(this, AutresActivity.class);
					startActivity(i);
					overridePendingTransition(0,0);
					break;
				}
				case INTENT_ALERTE:
				{
					ListeBoutonBas.indiceButtonSelected = 2;
					Intent i = new Intent(this, AlertesActivity.class);
					startActivity(i);
					overridePendingTransition(0,0);
					break;
				}
				case INTENT_ACTUALITE:
				{
					ListeBoutonBas.indiceButtonSelected = 3;
					Intent i = new Intent(this, ActualitesActivity.class);
					startActivity(i);
					break;
				}
				case INTENT_VENDRE:
				{
					ListeBoutonBas.indiceButtonSelected = 1;
					Intent i = new Intent(this, VendreActivity.class);
					startActivity(i);
					overridePendingTransition(0,0);
					break;
				}
			} //End Switch
		} //End if IntentFromBouttonBas
	} //End onPostResume
	
	/**
	 * Marks the home button as selected each time this screen comes back; onPostResume may change
	 * the index right after.
	 */
	protected void onResume()
	{
		super.onResume();
		ListeBoutonBas.indiceButtonSelected = 0;
	}

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		ListeBoutonBas.indiceButtonSelected = 0;
		
		setContentView(R.layout.activity_main);
		
		//On a cliqué sur une notif -> affichage des alertes
		isFromNotif = getIntent().getBooleanExtra("fromNotif", false);
		
		// The bar is built after the selected index is set to 0, so it shows home as selected.
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(MainActivity.this);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.addView(listeBoutonBas.getView());
		
		//Remplissage des annonces
		
		model = ModelXML.getInstance();
		
		// The same singleton is also queried by SuperActivity.onCreate, which runs first through
		// super.onCreate.
		listeAnnonces = model.getDernieresAnnonces();
		
		adapter = new DernieresAnnoncesAdapter(this, listeAnnonces);
		
		scrollDernieresAnnonces = (HorizontalScrollView) findViewById(R.id.scrollDernieresAnnonces);
		layoutScrollDernieresAnnonces = (LinearLayout) findViewById(R.id.layoutScrollDernieresAnnonces);
		
		// The placeholder item from the layout only supplies a height, which every generated item
		// copies; it is removed once the loop is done.
		RelativeLayout viewPremierItem = (RelativeLayout) findViewById(R.id.layoutPremierItem);
		LinearLayout.LayoutParams paramsViewPremierItem = (LinearLayout.LayoutParams) viewPremierItem.getLayoutParams();
		int heightViewPremierItem = paramsViewPremierItem.height;
		
		for(int i = 0; i < adapter.getCount(); i++)
		{
			// A null convertView makes the adapter build a fresh view for each position, and every
			// view is kept in the strip.
			View item = adapter.getView(i, null, null);
			
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The adapter maps the clicked view back to its Annonce.
					Annonce annonce = adapter.getAnnonceByView(v);
					Intent intent =new Intent(MainActivity.this, AffichageDetailAnnonceActivity.class);
					// The id is widened, so the extra is stored as a long and must be read with
					// getLongExtra.
					intent.putExtra("idAnnonce", (long) annonce.getIdAnnonces());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(intent);
				}
			});
			layoutScrollDernieresAnnonces.addView(item);
			// The params are read after addView. If the item had none, the parent has supplied
			// default LinearLayout params by then, which the cast relies on.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
			params.height = heightViewPremierItem;
			item.setLayoutParams(params);
		}
		
		// Removed only after its height was read. With an empty listing list, the strip ends up
		// with no items.
		layoutScrollDernieresAnnonces.removeView(viewPremierItem);
		
		buttonArrowLeft = (ImageView) findViewById(R.id.arrowLeftDernieresAnnonces);
		buttonArrowRight = (ImageView) findViewById(R.id.arrowRightDernieresAnnonces);
		
	}
	
	/**
	 * Only the Go button finishes the activity, through the default back behaviour. Nogo just
	 * closes the dialog.
	 */
	public void onBackPressed()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_go_nogo);
		
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Quitter l'application ?");
		
		Button buttonNogo = (Button) dialog.findViewById(R.id.buttonNogo);
		buttonNogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
		buttonGo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();

				// The qualified super call is needed inside the anonymous listener to reach
				// Activity's default back handling.
				MainActivity.super.onBackPressed();
			}
		});
		dialog.show();
	}
	
	/**
	 * Request code 0 makes onActivityResult run when the search screen returns, which plays the
	 * reverse animation.
	 */
	public void clickRecherche(View view)
	{		
		Intent myIntent = new Intent(view.getContext(), RechercheActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(myIntent, 0);
		overridePendingTransition(R.anim.aun,R.anim.adeux);
	}	

	public void clickAutotheque(View view)
	{		
		
		Intent myIntent = new Intent(view.getContext(), AutothequeActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(myIntent, 0);		
		overridePendingTransition(R.anim.aun,R.anim.adeux);
	}
	
	public void clickAnnuairePro(View view)
	{		
		Intent myIntent = new Intent(view.getContext(), AnnuaireProChoixDepartementActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(myIntent, 0);
		
		overridePendingTransition(R.anim.aun,R.anim.adeux);
	}
	/**
	 * Ignores the request code, result and data. It only sets the animation shown when returning
	 * from any screen started for result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		overridePendingTransition(R.anim.animationleftright, R.anim.animationrightleft);
	}
}
