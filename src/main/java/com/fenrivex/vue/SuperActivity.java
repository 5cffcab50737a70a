/*
 * Base class for the app's screens. On every create and resume it checks the network. When online,
 * it asks the ModelXML singleton for categories, latest listings and brands. When offline, or when
 * a RuntimeException is thrown, it restarts the app from SplashActivity and kills the current
 * process. addBoutonBas lets subclasses attach the shared bottom button bar.
 */
package com.fenrivex.vue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.widget.LinearLayout;

import com.fenrivex.R;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.adapters.ListeBoutonBas;

public class SuperActivity extends Activity
{		
	protected ProgressDialog progressDialog;
	
	public boolean isInternetAvailable = true;
	
	/**
	 * Must be called after setContentView with a layout containing a LinearLayout with id
	 * mainLayout; otherwise findViewById returns null.
	 */
	protected void addBoutonBas()
	{
		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(SuperActivity.this);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.addView(listeBoutonBas.getView());
	}
	
	/**
	 * A missing active network (null NetworkInfo) or any exception while querying counts as
	 * offline.
	 */
	public boolean isOnline() 
	{
        try {
            ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            else
            {
            	return false;
            }
        }
        catch (Exception e)
        {
        	return false;
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        ModelXML modele = ModelXML.getInstance();
        try
        {        
            // Subclasses calling super.onCreate first get these model calls done before their own
            // setup reads the model.
            if (isOnline()) 
            {
                modele.getCategories();
                modele.getDernieresAnnonces();
                modele.getMarques();
            }
            else
            {
            	Intent intent = new Intent(SuperActivity.this, SplashActivity.class);
            	// The splash screen is launched in a new task before this process is killed, so
            	// the app restarts from the splash screen.
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
        		Process.killProcess(Process.myPid());
            }
        }
        catch(RuntimeException e)  
    	{  
    		// A RuntimeException is handled like being offline. Any other exception is only
    		// logged, and the activity keeps running.
    		Intent intent = new Intent(SuperActivity.this, SplashActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
    		Process.killProcess(Process.myPid());
    	}  
        catch(Exception e)  
    	{  
    		Log.e("AnnonceAutomobile", "Uncaught exception is: ", e);  
    	}  
	}

	/**
	 * Repeats the onCreate check, so returning to any subclass screen tests the network again.
	 * MainActivity calls this before resetting its selected button.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		ModelXML modele = ModelXML.getInstance();
		try
		{        
            if (isOnline()) 
            {
                modele.getCategories();
                modele.getDernieresAnnonces();
                modele.getMarques();
            }
            else
            {
            	Intent intent = new Intent(SuperActivity.this, SplashActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
        		Process.killProcess(Process.myPid());
            }
		}
		catch(RuntimeException e)  
    	{  
    		Intent intent = new Intent(SuperActivity.this, SplashActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
    		Process.killProcess(Process.myPid());
    	}  
        catch(Exception e)  
    	{  
    		Log.e("AnnonceAutomobile", "Uncaught exception is: ", e);  
    	}  
	}
	
}
