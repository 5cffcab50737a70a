/*
 * Asks the user to confirm writing an email to nomClient and, on confirmation, opens
 * SendEmailActivity with extras describing what the email is about. The typeEmail string selects
 * which id key is filled: TYPE_EMAIL_ANNONCE puts id under idAnnonce along with any non-empty
 * prix, marque and modele, and TYPE_EMAIL_CLIENT puts it under idClient.
 */
package com.fenrivex.vue.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.vue.affichageannonces.SendEmailActivity;

public class ModalSendEmail {
	private static final String EXTRA_TYPEEMAIL = "typeEmail";
	private static final String EXTRA_IDANNONCE = "idAnnonce";
	private static final String EXTRA_IDCLIENT = "idClient";
	private static final String TYPE_EMAIL_ANNONCE = "typeEmailAnnonce";
	private static final String TYPE_EMAIL_CLIENT = "typeEmailClient";

	public static void sendEmail(final Activity activity,
			final String typeEmail, final Long id, final String nomClient,
			final String emailAdress) {
		// Passing null for prix, marque and modele means none of those extras are ever added.
		ModalSendEmail.sendEmail(activity, typeEmail, id, nomClient,
				emailAdress, null, null, null);
	}

	public static void sendEmail(final Activity activity,
			final String typeEmail, final Long id, final String nomClient,
			final String emailAdress, final String prix, final String marque,
			final String modele) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_go_nogo);

		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Ecrire un email à " + nomClient + " ?");

		final Button buttonNogo = (Button) dialog.findViewById(R.id.buttonNogo);
		buttonNogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});

		final Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent emailIntent = new Intent(activity,
						SendEmailActivity.class);

				// typeEmail is always stored, even when null or unknown, so the receiving activity
				// can tell which case applies; an unknown type adds no id at all.
				emailIntent.putExtra(EXTRA_TYPEEMAIL, typeEmail);
				if (typeEmail != null) {
					if (typeEmail.equals(TYPE_EMAIL_ANNONCE)) {
						emailIntent.putExtra(EXTRA_IDANNONCE, id);
						// Null or empty values are left out, so the receiver sees the key as
						// absent rather than blank.
						if (prix != null && !prix.equals("")) {
							emailIntent.putExtra("prix", prix);

						}
						if (modele != null && !modele.equals("")) {
							emailIntent.putExtra("modele", modele);

						}
						if (marque != null && !marque.equals("")) {
							emailIntent.putExtra("marque", marque);

						}
					}
					if (typeEmail.equals(TYPE_EMAIL_CLIENT)) {
						emailIntent.putExtra(EXTRA_IDCLIENT, id);
					}
				}

				activity.startActivity(emailIntent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
