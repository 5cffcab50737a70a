package com.fenrivex.vue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.fenrivex.R;
import com.fenrivex.modele.util.ModelXML;

import java.io.File;

public class SplashScreenAffichagePub extends Activity 
{
	private ImageView imageView;
	
	private Object lock = new Object();
	
	private boolean timer = false;
	
	private boolean intentNavigateur = false;
	private boolean isFromNotif = false;
	
	private ModelXML modele;
	
	private static int SPLASH_TIME_OUT = 5000;
	
	public static int CHOIX_10DERNIER = 1;
	public static int CHOIX_DEPARTEMENT = 2;
	public static int CHOIX_MARQUE_ANNONCE = 3;
	public static int CHOIX_MARQUE = 4;
	public static int CHOIX_CATEGORIE = 5;
	public static int CHOIX_ENERGIE = 6;
	
	private boolean[] locks;	
	
	private Handler handler = new Handler();
	
	/**
	 * what must be -1 (back from browser, re-check only), 1 to 7 (loading task done; 7 sets
	 * locks[6]) or above 999 (timer). 0 or 8 to 999 would index outside locks.
	 */
	protected void setFlagOrStart(int what)
	{
		if(what > 999) // > 999 => Timer
		{		
			synchronized (lock) 
			{	
				timer = true;
			}
		}
		else if(what != -1) //-1 => Retour navigateur, sinon what => 1, 2, 3 ...
		{
			synchronized (lock) 
			{	
				locks[what-1] = true;
			}
		}
		
		synchronized (lock)
		{
			boolean isFull = true;
			//Test locks
			for(int i = 0; i < locks.length && isFull;i++)
			{
				if(locks[i] == false)
				{
					isFull = false;
				}
			}
			
			// MainActivity starts only when all seven tasks have finished, the delay has passed,
			// no browser is open and the user has not left this screen.
			if(isFull && timer && !intentNavigateur && !isFinishing())
			{
				Intent i = new Intent(SplashScreenAffichagePub.this, MainActivity.class);
				i.putExtra("fromNotif", isFromNotif);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.grow_from_middle,R.anim.shrink_to_middle);
				
				// Finishing keeps Back from returning to the splash screen.
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The size must match the number of tasks started below, or the start condition is never
		// met or overflows.
		locks = new boolean[7];
		for(int i = 0; i < locks.length; i++)
		{
			locks[i] = false;
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen_affichage_pub);
		
		imageView = (ImageView) findViewById(R.id.imgPub);
		
		modele = ModelXML.getInstance();
		
		isFromNotif = getIntent().getBooleanExtra("fromNotif", false);
		
		System.out.println("ISFROMNOTIF PUB: " + isFromNotif);
		
		String fileName = getIntent().getStringExtra("picname"); // we obtain the cached file name through the attached intent 
		File filePath = getFileStreamPath(fileName); // path of the cached file in the app's private storage
		// createFromPath yields null for an unreadable file, which leaves the image empty.
		Drawable drawable = Drawable.createFromPath(filePath.toString()); // set the drawable taking the string of the path to where the file is located
		imageView.setImageDrawable(drawable); // lastly show the ad image
		
		// The key only selects a numbered case in doInBackground.
		new getDatas().execute(CHOIX_10DERNIER);		
		new getDatas().execute(CHOIX_DEPARTEMENT);
		new getDatas().execute(CHOIX_MARQUE_ANNONCE);
		new getDatas().execute(CHOIX_MARQUE);
		new getDatas().execute(CHOIX_CATEGORIE);
		new getDatas().execute(CHOIX_ENERGIE);
		// Key 7 has no case, so it finishes at once and only sets its lock.
		new getDatas().execute(7);
		
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setFlagOrStart(1000);			
			}
			}, SPLASH_TIME_OUT);

	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_screen_affichage_pub, menu);
		return true;
	}
	
	public void onClickPub(View v)
	{	
		// Blocks the start of MainActivity while the ad link is open; onActivityResult clears it
		// and checks again.
		intentNavigateur = true;
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(modele.getPubAutoPromo().getLien());
		i.setData(uri);
		
		startActivityForResult(i, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		System.out.println("On activity result");
		intentNavigateur = false;
		setFlagOrStart(-1);
	}
		
	private class getDatas extends AsyncTask<Integer, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
		    super.onPreExecute();        
		}
		
		@Override
		protected Integer doInBackground(Integer... params) 
		{
			switch (params[0])
			{
				case 1:
				{
					modele.getDernieresAnnonces();
					break;
				}
					
				case 2:
				{
					modele.getDepartements();
					break;
				}
				case 3:
				{
					modele.getMarquesAnnonces();
					break;
				}
				case 4:
				{
					modele.getMarques();
					break;
				}
				case 5:
				{
					modele.getCategories();
					break;
				}
				case 6:
				{
					modele.getEnergies();
					break;
				}
				
			}
			// The key is returned so onPostExecute sets the matching lock.
			return params[0];
		}
		
		@Override
		protected void onPostExecute(final Integer key)
		{
			setFlagOrStart(key);
		}
	}
}
