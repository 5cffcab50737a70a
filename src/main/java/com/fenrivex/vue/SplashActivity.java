/*
 * Runs at launch. onCreate checks connectivity: when offline it only shows a modal and goes no
 * further, otherwise it starts LoadSplash. That background task registers the device for push if
 * no registration id is stored yet, fetches the promotional ad through ModelXML, and writes its
 * 320x568 picture to a private file. onPostExecute then opens SplashScreenAffichagePub with the
 * file name and the fromNotif flag, and finishes this activity so Back does not return to it.
 */
package com.fenrivex.vue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.PubAutoPromo;
import com.fenrivex.modele.local.MonJeton;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.utils.ModalOk;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Entry screen. When online it registers for push, loads the ad of the next screen and saves its
 * picture to a private file, then hands over to SplashScreenAffichagePub. It cannot be a
 * SuperActivity: that one comes back here when offline.
 */
public class SplashActivity extends Activity
{
	private static final String TAG = "SplashActivity";
	
	/**
	 * Project number of the push sender (placeholder, like the keys in ModelXML).
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * The preferences file MonJeton reads the registration id from (its own constant is private).
	 */
	private static final String PREFERENCES_NAME = "ANNONCE_AUTO";
	
	/**
	 * Private file of the ad picture, given to SplashScreenAffichagePub as "picname".
	 */
	private static final String PIC_NAME = "pub.png";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		if (!isOnline())
		{
			ModalOk.displayModalOk(this, "Aucune connexion Internet. Veuillez vous connecter puis relancer l'application.");
			// Returning here leaves the layout and the modal on screen, and nothing else starts.
			return;
		}
		
		new LoadSplash().execute();
	}
	
	/**
	 * Same test as SuperActivity.isOnline: connecting counts as online, any exception as offline.
	 */
	private boolean isOnline()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return netInfo != null && netInfo.isConnectedOrConnecting();
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Registers only once: the alerts are kept on the server under this id, so a new one would
	 * lose them. A failure is only logged and leaves the id empty until the next launch.
	 */
	private void registerPush()
	{
		if (MonJeton.getRegistrationId(this).length() > 0)
		{
			return;
		}
		
		try
		{
			// register does network I/O and blocks, which is why it is called only from
			// LoadSplash's background thread.
			String regId = GoogleCloudMessaging.getInstance(this).register(SENDER_ID);
			SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			// Stored under MonJeton.PROPERTY_REG_ID in the same preferences file, so the check
			// above finds it on the next launch. commit writes synchronously, which is fine off
			// the UI thread.
			settings.edit().putString(MonJeton.PROPERTY_REG_ID, regId).commit();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Echec de l'enregistrement GCM", e);
		}
	}
	
	/**
	 * Writes the picture at url to the private file PIC_NAME. With no url, or when the download
	 * fails, the file is removed so that no older picture is shown.
	 */
	private void savePicture(String url)
	{
		if (url == null || url.equals(""))
		{
			deleteFile(PIC_NAME);
			return;
		}
		
		// A new client for each download, shut down in the finally block whatever the outcome.
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse resp = client.execute(new HttpGet(url));
			// The whole body is read into memory before the file is opened, so a failed download
			// never leaves a half-written file.
			byte[] data = EntityUtils.toByteArray(resp.getEntity());
			// Without MODE_APPEND the existing file is truncated, so the new picture replaces the
			// old one.
			FileOutputStream fos = openFileOutput(PIC_NAME, Context.MODE_PRIVATE);
			try
			{
				fos.write(data);
			}
			finally
			{
				// Closed in its own finally so the stream is released even when write fails. That
				// IOException then reaches the outer catch, which deletes the file.
				fos.close();
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Echec du telechargement de l'image de la pub", e);
			deleteFile(PIC_NAME);
		}
		catch (RuntimeException e)
		{
			// e.g. an url HttpGet does not accept, or a response without body
			Log.e(TAG, "Echec du telechargement de l'image de la pub", e);
			deleteFile(PIC_NAME);
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}
	
	private class LoadSplash extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			registerPush();
			
			// Loaded here so that SplashScreenAffichagePub finds it cached when the ad is tapped.
			PubAutoPromo pub = ModelXML.getInstance().getPubAutoPromo();
			// An empty or null link makes savePicture only delete the old file.
			savePicture(pub.getLienImage320x568());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread after doInBackground. It also runs when registration or the
			// download failed, since both catch their errors.
			Intent i = new Intent(SplashActivity.this, SplashScreenAffichagePub.class);
			i.putExtra("picname", PIC_NAME);
			// Passed on so that MainActivity opens the alerts when started from a notification.
			i.putExtra("fromNotif", getIntent().getBooleanExtra("fromNotif", false));
			startActivity(i);
			finish();
		}
	}
}
