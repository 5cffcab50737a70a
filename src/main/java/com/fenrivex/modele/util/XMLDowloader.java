/*
 * Fetches a URL with an HTTP GET on a background thread and parses the response body into a DOM
 * Document. The first execute argument is the URL. The result is the parsed Document, or null when
 * the request or the parsing fails. The lifecycle callbacks are empty, so any further handling is
 * left to whoever reads the result.
 */
package com.fenrivex.modele.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class XMLDowloader extends AsyncTask<String, Integer, Document>
{
			@Override
			protected void onPreExecute()
			{
			}
			
			@Override
			protected Document doInBackground(String... params)
			{
				DefaultHttpClient client = new DefaultHttpClient();
				try
				{
					// Only params[0] is used. Calling with no argument throws
					// ArrayIndexOutOfBoundsException, which none of these catch blocks handles.
					HttpGet uri = new HttpGet(params[0]);
					HttpResponse resp = client.execute(uri);
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					// External entities are never fetched
					builder.setEntityResolver(new EntityResolver()
					{
						@Override
						public InputSource resolveEntity(String publicId, String systemId)
						{
							return new InputSource(new StringReader(""));
						}
					});
					// The body is parsed whatever the HTTP status, so a reply that is not XML ends
					// in the SAXException branch.
					return builder.parse(resp.getEntity().getContent());
				}
				catch (IllegalStateException e)
				{
					Log.e("XML", "Failed to load xml - IllegalState", e);
				}
				catch (ClientProtocolException e)
				{
					Log.e("XML", "Failed to load xml - ClientProtocole", e);
				}
				catch (IOException e)
				{
					Log.e("XML", "Failed to load xml - IO", e);
				}
				catch (ParserConfigurationException e)
				{
					Log.e("XML", "Failed to load xml - ParserConfiguration", e);
				}
				catch (SAXException e)
				{
					Log.e("XML", "Failed to load xml - SAX", e);
				}
				finally
				{
					// Running in finally shuts the client down on both the success and failure
					// paths. Each call creates a fresh client.
					client.getConnectionManager().shutdown();
				}
				
				// Reached only after a logged failure, so null means no document was obtained.
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... params)
			{
			}
			
			@Override
			protected void onCancelled()
			{
			}
}
