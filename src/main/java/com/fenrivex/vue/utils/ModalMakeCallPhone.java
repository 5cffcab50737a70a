/*
 * Asks the user to confirm a call to phoneNumber in a no-title dialog built from the modal_go_nogo
 * layout. Cancelling only dismisses it. Confirming updates the prompt and, when typeTel is
 * TYPE_TEL_ANNONCE, hands the id to ModelXML.postAnnonceStatsTel on an AsyncTask. It then starts
 * an ACTION_CALL intent and dismisses the dialog.
 */
package com.fenrivex.vue.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.ModelXML;

public class ModalMakeCallPhone {
	private static final String TYPE_TEL_ANNONCE = "typeTelAnnonce";
	private static final String TYPE_TEL_CLIENT = "typeTelClient";

	public static void makeCallPhone(final Activity activityValue,
			final String typeTel, final Long id, final String phoneNumber) {
		final Dialog dialog = new Dialog(activityValue);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_go_nogo);

		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Appeler le " + phoneNumber + " ?");

		Button buttonNogo = (Button) dialog.findViewById(R.id.buttonNogo);
		buttonNogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});

		Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				text.setText("Appel du " + phoneNumber + " en cours...");
				// A null typeTel skips the statistics step; with TYPE_TEL_ANNONCE, id is unboxed
				// and so must be non-null.
				if (typeTel != null) {
					if (typeTel.equals(TYPE_TEL_ANNONCE)) {
						// Post Stats
						new PostAnnonceStatsTel()
								.execute(id.intValue());
					}
					if (typeTel.equals(TYPE_TEL_CLIENT)) {

					}
				}
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				final Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + phoneNumber));
				activityValue.startActivityForResult(callIntent, 0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Runs the statistics post off the UI thread; only the first parameter is read, and nothing is
	 * returned to the UI.
	 */
	public static class PostAnnonceStatsTel extends
			AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(final Integer... params) {
			System.out.println("Tel idAnnonce : " + params[0]);
			ModelXML.getInstance().postAnnonceStatsTel(params[0]);
			return null;
		}
	}
}
