/*
 * Loads a remote picture as a Drawable with an AsyncTask whose doInBackground sends an HTTP GET
 * and decodes the response stream. The static getDrawable starts a new task and then blocks on
 * get() until it ends. The network work runs on the task's thread, but the caller still waits for
 * the whole download. Every failure path logs and returns null.
 */
package com.fenrivex.modele.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the URL in params[0] off the UI thread and decodes the body into a Drawable. It
 * returns null on any caught failure.
 */
public class DrawableDowloader extends AsyncTask<String, Integer, Drawable>
{
	/**
	 * May be called on the UI thread: the download runs in the task and this method only
	 * waits for its result. Returns null for a null or empty url, or when the download
	 * fails.
	 */
	public static Drawable getDrawable(String url)
	{
		if (url == null || url.equals(""))
		{
			return null;
		}
		
		try
		{
			// Each call builds a new task, because an AsyncTask instance can be executed only
			// once.
			return new DrawableDowloader().execute(url).get();
		}
		catch (InterruptedException e)
		{
			Log.e("DRAWABLE", "Failed to load drawable - Interrupted", e);
		}
		catch (ExecutionException e)
		{
			Log.e("DRAWABLE", "Failed to load drawable - Execution", e);
		}
		return null;
	}
	
	@Override
	protected Drawable doInBackground(String... params)
	{
		// A new client for each download. The finally block shuts down its connection manager, so
		// no connection outlives the call.
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse resp = client.execute(new HttpGet(params[0]));
			// Null when the body is not a picture.
			return Drawable.createFromStream(resp.getEntity().getContent(), params[0]);
		}
		catch (ClientProtocolException e)
		{
			Log.e("DRAWABLE", "Failed to load drawable - ClientProtocole", e);
		}
		catch (IOException e)
		{
			Log.e("DRAWABLE", "Failed to load drawable - IO", e);
		}
		catch (RuntimeException e)
		{
			// e.g. an url HttpGet does not accept, or a response without body
			Log.e("DRAWABLE", "Failed to load drawable", e);
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		
		// Every caught failure ends here, so callers receive null instead of an exception.
		return null;
	}
}
