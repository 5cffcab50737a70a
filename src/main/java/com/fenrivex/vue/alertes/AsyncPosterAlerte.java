/*
 * Posts an alert map to the model off the main thread while a progress dialog is shown, then
 * reports the outcome in a modal. doInBackground sends the map together with the device
 * registration id from MonJeton and keeps the reply in retourPostAlerte. onPostExecute then reads
 * that reply on the main thread.
 */
package com.fenrivex.vue.alertes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenrivex.modele.local.MonJeton;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.utils.ModalOk;

import java.util.HashMap;

public class AsyncPosterAlerte extends AsyncTask<Void, Void, Void> {
	private ModelXML modele = ModelXML.getInstance();
	private ProgressDialog progressDialog;
	private Context context;
	private HashMap<String, String> alerteMap;
	String retourPostAlerte;

	public AsyncPosterAlerte(Context context, HashMap<String, String> alerteMap) {
		super();
		this.alerteMap = alerteMap;
		this.context = context;
		this.progressDialog = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.setMessage("Envoi de l'alerte...");
		if (!progressDialog.isShowing())
			this.progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		retourPostAlerte = modele.postInsertionAlerte(alerteMap, MonJeton.getRegistrationId(context));
		return null;
	}

	@Override
	protected void onPostExecute(Void p) {
		System.out.println("Post Execute");
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// A null or "0" reply counts as failure and "1" as success. Any other reply is shown to
		// the user exactly as it came back.
		if (retourPostAlerte != null && !retourPostAlerte.equals("0")) {
			if (retourPostAlerte.equals("1")) {
				ModalOk.displayModalOk(context, "L'alerte a bien été envoyée");
			} else {
				ModalOk.displayModalOk(context, retourPostAlerte);
			}
		} else {
			ModalOk.displayModalOk(context, "Un problème est survenu lors de l'envoi de l'alerte");
		}
	}
}
