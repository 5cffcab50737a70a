/*
 * Shows the detail screen of one news item. onCreate sets up the custom title bar and the bottom
 * button bar, and looks up every view. Each onResume reads the "idActualite" extra from the
 * current intent and starts a LoadDataActualite task. The task fetches the item through the shared
 * model on a background thread and stores it in actualiteDetail. Back on the UI thread it calls
 * displayContent, which binds the title, category, tags, photo, HTML body and video link. Tapping
 * the photo opens the full-screen viewer with the one-photo list that displayContent built.
 */
package com.fenrivex.vue.actualites;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.ActualiteDetail;
import com.fenrivex.modele.util.DrawableDowloader;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.affichageannonces.FullScreenPhotosActivity;

import java.util.ArrayList;

public class ActualiteDetailActivity extends SuperActivity{

	/**
	 * Must match the key ActualitesActivity uses when it starts this screen.
	 */
	private final String EXTRA_IDACTUALITE = "idActualite";
	
	private TextView titre;
	private TextView categorie;
	private TextView tags;
	private ImageView photo;
	private WebView contenu;
	private IModelXML model;
	private TextView video;
	private ScrollView scrollView;
	
	/**
	 * Holds only the single photo URL, filled by displayContent and handed to the full-screen
	 * viewer on a photo tap.
	 */
	private ArrayList<String> photoInArray;

	/**
	 * Written by doInBackground on the worker thread and read by displayContent on the UI thread,
	 * after onPostExecute.
	 */
	private ActualiteDetail actualiteDetail;

	private ProgressDialog progressDialog;
	/**
	 * Set from the intent on each load, or -1 when the extra is absent.
	 */
	private long idActualite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_actualite_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
        
        TextView textViewActivityTitleText = (TextView)findViewById(R.id.activity_title_text);
        textViewActivityTitleText.setText(getString(R.string.title_activity_actualite_detail));
        
        ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutActualiteDetail);
		lt.addView(listeBoutonBas.getView());
		
		model = ModelXML.getInstance();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Chargement...");
		//end of defines
		
		scrollView = (ScrollView) findViewById(R.id.layoutActualiteDetailScrollView);
		
		// titre
		titre = (TextView)((RelativeLayout)findViewById(R.id.layoutTitre)).findViewById(R.id.texte);
		
		// categorie
		LinearLayout categorieLinearLayout = (LinearLayout) findViewById(R.id.layoutCategorie);
		((TextView)categorieLinearLayout.findViewById(R.id.lblListItemLeft)).setText("Catégorie");
		categorie = (TextView)categorieLinearLayout.findViewById(R.id.lblListItemRight);
				
		// tags
		LinearLayout tagsLinearLayout = (LinearLayout) findViewById(R.id.layoutTags);
		((TextView)tagsLinearLayout.findViewById(R.id.lblListItemLeft)).setText("Tags");
		tags = (TextView)tagsLinearLayout.findViewById(R.id.lblListItemRight);
		// The tags row is hidden here, so the joined tags set later in displayContent stay
		// invisible unless this visibility changes.
		tagsLinearLayout.setVisibility(View.GONE);
		
		// video
		LinearLayout videoLinearLayout = (LinearLayout) findViewById(R.id.layoutVideo);
		((TextView)videoLinearLayout.findViewById(R.id.lblListItemLeft)).setText("Vidéo");
		video = (TextView)videoLinearLayout.findViewById(R.id.lblListItemRight);
		
		// photo
		photo = (ImageView)findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActualiteDetailActivity.this, FullScreenPhotosActivity.class);
			     // Position 0 selects the first, and only, photo in the list passed next.
			     intent.putExtra("position", 0);
			     intent.putExtra("photos", photoInArray);
			     startActivity(intent);
			}
		});
		
		// contenu
		contenu = (WebView) findViewById(R.id.contenu);
		
	}

	/**
	 * View-taking overload that just forwards to the standard back handling below.
	 */
	public void onBackPressed(View view) {
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};

	@Override
	protected void onNewIntent(Intent newIntent) {
		// Replaces the stored intent so that loadContent, run by the following onResume, reads the
		// new id rather than the first one.
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the item is fetched again each time the screen comes back to
		// the front.
		loadContent();
		// put the scrollbar on the top
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Load the data from the server thanks to model.
	 */
	protected void loadContent() {		
		Intent intent = getIntent();
		
        if (intent != null) {
        	// getLongExtra falls back to -1 when the intent carries no id.
        	idActualite = intent.getLongExtra(EXTRA_IDACTUALITE, -1);
            new LoadDataActualite().execute();
        }
	}

	/**
	 * Display the data to the user interface.
	 */
	protected void displayContent() {
		titre.setText(actualiteDetail.getTitre());
		categorie.setText(actualiteDetail.getCategorie());
		
		// get the tags in a String clean
		StringBuilder stringBuilder = new StringBuilder();
		// Each tag gets a ", " suffix, so the trailing two characters are cut below; for
		// ["a","b"], "a, b, " becomes "a, b". An empty tag list gives "", which the length check
		// leaves untouched.
		for (String tag : actualiteDetail.getTags()) {
			stringBuilder.append(tag + ", ");
		}
		String tags = stringBuilder.toString();
		if (tags.length() >= 2)
			tags = tags.subSequence(0, tags.length() - 2).toString();
		
		// bind the data to the interface
		categorie.setText(actualiteDetail.getCategorie());
		this.tags.setText(tags);
		
		photo.setImageDrawable(DrawableDowloader.getDrawable(actualiteDetail.getPhoto()));
		photoInArray = new ArrayList<String>();
		photoInArray.add(actualiteDetail.getPhoto());
		
		// Not loadData: it reads its text as a URL, where '%' and '#' are special, and without a
		// charset, so accents would be garbled.
		contenu.loadDataWithBaseURL(null, actualiteDetail.getTexte(), "text/html", "UTF-8", null);
		
		// A null or empty video URL shows "Aucune vidéo" instead of a link.
		if(actualiteDetail.getVideo()==null||actualiteDetail.getVideo().length()==0)
			video.setText("Aucune vidéo");
		else
		{
			video.setText(Html.fromHtml("<a href=\""+actualiteDetail.getVideo()+"\">Voir la vidéo</a>"));
			// LinkMovementMethod is what makes the anchor built from Html.fromHtml respond to
			// taps; without it the text would only look like a link.
			video.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		
	}	
	
	/**
	 * Class which interrogate asynchronously the web service.
	 */
	private class LoadDataActualite extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
		 * fetch.
		 */
		@Override
		protected void onPreExecute() {
			// display a progress dialog
			if (!progressDialog.isShowing())
				progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The model takes an int id, so intValue keeps only the low 32 bits of the long; 42L
			// becomes 42.
			actualiteDetail = model.getActualiteDetail(Long.valueOf(idActualite).intValue());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the dialog before binding, since displayContent runs here on the UI thread
			// after the fetch has finished.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			displayContent();
		}
	}
}
