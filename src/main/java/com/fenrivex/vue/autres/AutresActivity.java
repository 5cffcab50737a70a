/*
 * Shows a menu with square buttons leading to the favourites, alerts and credits screens, each
 * with a badge showing its count. Every onResume refreshes both badges: the favourites count is
 * read synchronously from local storage, while LoadDataAlerts fetches the alerts off the UI
 * thread, stores them in the shared alertes field and only then calls displayContent, which reads
 * that field.
 */
package com.fenrivex.vue.autres;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Alerte;
import com.fenrivex.modele.local.MesFavoris;
import com.fenrivex.modele.local.MonJeton;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutresActivity extends SuperActivity {
	private Set<Button> buttons;
	private Button buttonFavoris;
	private IModelXML model;
	private TextView pastilleAlertes, pastilleFavoris;
	private Button buttonAlertes;
	private Button buttonCredits;
	
	private List<Alerte> alertes;
	
	private ProgressDialog progressDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout set
		// with setFeatureInt only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_autres);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_autres));
		
		/* Menu */
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout)findViewById(R.id.mainLayoutAutres);
		lt.addView(listeBoutonBas.getView());
		
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Chargement...");
		
		model = ModelXML.getInstance();
		
		buttons = new HashSet<Button>();
		

		/*Button Mes Favoris*/
		buttonFavoris = (Button)findViewById(R.id.buttonMesFavoris);
		buttons.add(buttonFavoris);
		
		buttonFavoris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AutresActivity.this, MesFavorisActivity.class);
		        startActivity(intent);
			}
		});
		
		/*Button Mes Alertes*/
		buttonAlertes = (Button)findViewById(R.id.buttonMesAlertes);
		buttons.add(buttonAlertes);
		
		buttonAlertes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AutresActivity.this, MesAlertesActivity.class);
		        startActivity(intent);
			}
		});
		
		/*Button Credits*/
		buttonCredits = (Button)findViewById(R.id.buttonCredit);
		buttons.add(buttonCredits);
		
		buttonCredits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AutresActivity.this, CreditsActivity.class);
		        startActivity(intent);
			}
		});
		
		// Before the first layout pass the buttons report a width of 0, so this call may have no
		// visible effect; onWindowFocusChanged repeats it once sizes are known.
		setButtonsHeight();
		
		pastilleFavoris = (TextView)findViewById(R.id.pastilleMesFavoris);
		pastilleAlertes = (TextView)findViewById(R.id.pastilleMesAlertes);
	}
	
	public void onBackPressed(View view) {
        onBackPressed();
    }
	
	/**
	 * Back does not finish this screen: it returns to MainActivity and, with
	 * FLAG_ACTIVITY_CLEAR_TOP, removes any activities stacked above an existing MainActivity
	 * instance.
	 */
	@Override
	public void onBackPressed() {
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setButtonsHeight();
	}
	
	/**
	 * Makes each button square by setting its height to its current width, e.g. a 240 px wide
	 * button becomes 240 px high.
	 */
	protected void setButtonsHeight(){
		for(Button button : buttons){
			button.setHeight(button.getWidth());
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.loadContent();
	}
	
	/**
	 * Runs on every resume so the badges reflect favourites or alerts changed on the screens these
	 * buttons open.
	 */
	protected void loadContent(){
		Set<Long> mesFaforis = MesFavoris.loadMesFavoris(this.getApplicationContext());
		pastilleFavoris.setText(String.valueOf(mesFaforis.size()));
		(new LoadDataAlerts()).execute();
	}
	
	protected void displayContent(){
		pastilleAlertes.setText(Integer.valueOf(alertes.size()).toString());
	}
	
	/**
	 * Shows the progress dialog, fetches the alerts for this device's registration id in the
	 * background, then hides the dialog and updates the alert badge on the UI thread.
	 */
	private class LoadDataAlerts extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			if (!progressDialog.isShowing())
				progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Locks on the activity instance so this write to alertes cannot interleave with any
			// other block synchronized on the same activity.
			synchronized (AutresActivity.this) {
				alertes = model.getListeAlertes(MonJeton.getRegistrationId(getApplicationContext()));
			}
			return null;
		}
		
		

		@Override
		protected void onPostExecute(Void p) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			displayContent();
		}		
	}
}
