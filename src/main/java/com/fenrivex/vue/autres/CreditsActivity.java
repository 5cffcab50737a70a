/*
 * Fills the credits screen: a version row built from the installed package's version name, then
 * two titled rows, each a header with an icon and title above a body text. The two titled rows use
 * the same inner view ids, so each lookup is scoped to its own row container rather than the whole
 * window. Back handling is left to the parent class.
 */
package com.fenrivex.vue.autres;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;

public class CreditsActivity extends SuperActivity{

	private RelativeLayout layoutListRowCreditVersion;
	private TextView textViewVersion;
	
	private LinearLayout layoutListRowCreditAA;
	private RelativeLayout layoutListRowCreditAAHeader;
	private ImageView imageViewAA;
	private TextView textViewTitreAA;
	private LinearLayout layoutListRowCreditAABody;
	private TextView textViewContenuAA;
	
	private LinearLayout layoutListRowCreditDev;
	private RelativeLayout layoutListRowCreditDevHeader;
	private ImageView imageViewDev;
	private TextView textViewTitreDev;
	private LinearLayout layoutListRowCreditDevBody;
	private TextView textViewContenuDev;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in the other screens, the custom title must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_credits);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_credits));
		
		/* Menu */
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout)findViewById(R.id.mainLayoutCredits);
		lt.addView(listeBoutonBas.getView());
		
		/* List Version */
		layoutListRowCreditVersion = (RelativeLayout)findViewById(R.id.listRowCreditVersion);		
		// Looked up inside the version row because the id texte recurs in the other rows too.
		textViewVersion = (TextView) layoutListRowCreditVersion.findViewById(R.id.texte);
		
		// Reads this app's own package info with flags 0, which is enough to get versionName.
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			textViewVersion.setText("Annonces automobile (version "+info.versionName+")");			
		} catch (PackageManager.NameNotFoundException e) {
			textViewVersion.setText("Annonces automobile");
			e.printStackTrace();
		}
		
		/* List Annonces Automobile */
		layoutListRowCreditAA = (LinearLayout) findViewById(R.id.listRowCreditAA);
		// Header and body of this row are found inside listRowCreditAA; the developer row below
		// repeats the same ids, image and texte, under its own container.
		layoutListRowCreditAAHeader = (RelativeLayout)layoutListRowCreditAA.findViewById(R.id.listRowCreditHeader);
		imageViewAA = (ImageView)layoutListRowCreditAAHeader.findViewById(R.id.image);
		imageViewAA.setImageResource(R.drawable.icone);
		textViewTitreAA = (TextView)layoutListRowCreditAAHeader.findViewById(R.id.texte);
		textViewTitreAA.setText("Annonces automobile");
		
		layoutListRowCreditAABody = (LinearLayout)layoutListRowCreditAA.findViewById(R.id.listRowCreditBody);
		textViewContenuAA = (TextView)layoutListRowCreditAABody.findViewById(R.id.texte);
		textViewContenuAA.setText("SARL EXEMPLE\n1 rue de l'Exemple\n00000 VILLE\nFRANCE ");
		
		/* List Developpement */
		layoutListRowCreditDev = (LinearLayout) findViewById(R.id.listRowCreditDev);
		layoutListRowCreditDevHeader = (RelativeLayout)layoutListRowCreditDev.findViewById(R.id.listRowCreditHeader);
		imageViewDev = (ImageView)layoutListRowCreditDevHeader.findViewById(R.id.image);
		imageViewDev.setImageResource(R.drawable.ic_group_black);
		textViewTitreDev = (TextView)layoutListRowCreditDevHeader.findViewById(R.id.texte);
		textViewTitreDev.setText("Développement");
		
		layoutListRowCreditDevBody = (LinearLayout)layoutListRowCreditDev.findViewById(R.id.listRowCreditBody);
		textViewContenuDev = (TextView)layoutListRowCreditDevBody.findViewById(R.id.texte);
		textViewContenuDev.setText("Jean Dupont\nPierre Martin\nPaul Durand");
		
	}
	
	/**
	 * The View parameter lets a view's click trigger the same back handling as the back key.
	 */
	public void onBackPressed(View view) {
        onBackPressed();
    }
	
	/**
	 * Defers to SuperActivity's back handling instead of redirecting to MainActivity as
	 * AutresActivity does.
	 */
	@Override
	public void onBackPressed() {
        super.onBackPressed();
    }

}
