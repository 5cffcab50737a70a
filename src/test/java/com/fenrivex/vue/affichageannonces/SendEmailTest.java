/*
 * Exercises the screen that mails a seller. It is reached from an ad's detail screen, which
 * pre-fills a message about that ad, or started directly with a client id, which leaves the
 * message empty. Each test fills the contact fields, submits, waits for the answer dialog and
 * checks both the text shown and the parameters the test service received for the matching script.
 * A count of posts is taken before each submit, so the new post can be found by index even when
 * earlier tests posted to the same script.
 */
package com.fenrivex.vue.affichageannonces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fenrivex.AppTest;
import com.fenrivex.R;

public class SendEmailTest extends AppTest {

	/**
	 * Reads the message of the most recent dialog; on this screen that dialog is the confirmation,
	 * the validation popup or the answer popup.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
	}

	private static String field(SendEmailActivity s, int id) {
		return ((EditText) s.findViewById(id)).getText().toString();
	}

	private static void fill(SendEmailActivity s, String nom, String tel, String email) {
		((EditText) s.findViewById(R.id.editTextNom)).setText(nom);
		((EditText) s.findViewById(R.id.editTextPhone)).setText(tel);
		((EditText) s.findViewById(R.id.editTextEmail)).setText(email);
	}

	private static SendEmailActivity open(Intent intent) {
		return Robolectric.buildActivity(SendEmailActivity.class, intent).setup().get();
	}

	/** Waits for the answer of the post: a message dialog with its OK button. */
	private static Dialog answer() {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void mailTheSellerOfAnAd() {
		Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), AffichageDetailAnnonceActivity.class);
		toDetail.putExtra("idAnnonce", 1003L);
		AffichageDetailAnnonceActivity detail = Robolectric.buildActivity(AffichageDetailAnnonceActivity.class, toDetail).setup().get();
		ExpandableListView lv = (ExpandableListView) detail.findViewById(R.id.expandableListViewAffichageDetailAnnonce);
		await(() -> lv.getExpandableListAdapter() != null);
		detail.findViewById(R.id.buttonEmail).performClick();
		assertEquals("Ecrire un email à Garage du Centre ?", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
		Intent toMail = started(detail);

		SendEmailActivity mail = open(toMail);
		assertTrue(field(mail, R.id.editTextContenuEmail).contains("votre Peugeot 3008 à 15500 Euros"));
		mail.findViewById(R.id.buttonValiderSendEmail).performClick();
		// With the contact fields still empty, submitting only shows the required-fields message
		// and sends nothing.
		assertEquals("Veuillez remplir tous les champs requis", dialogText());

		fill(mail, "Paul Martin", "06 01 02 03 04", "paul.martin@courriel.example");
		int before = service.received("email_envoi.php").size();
		mail.findViewById(R.id.buttonValiderSendEmail).performClick();
		Dialog ok = answer();
		assertEquals("Votre message a été envoyé avec succès", dialogText());
		ok.findViewById(R.id.buttonOk).performClick();
		assertTrue(mail.isFinishing());
		List<Map<String, String>> posted = service.received("email_envoi.php");
		assertEquals(before + 1, posted.size());
		assertEquals("1003", posted.get(before).get("annonce"));
		assertEquals("Paul Martin", posted.get(before).get("nom"));
		assertEquals("101", posted.get(before).get("departement"));

		// Reopening with the same intent shows the contact details of the previous send, so the
		// form keeps them between visits.
		SendEmailActivity again = open(toMail);
		assertEquals("Paul Martin", field(again, R.id.editTextNom));
		assertEquals("06 01 02 03 04", field(again, R.id.editTextPhone));
		assertEquals("paul.martin@courriel.example", field(again, R.id.editTextEmail));
	}

	@Test
	public void mailToAProShowsAFailureThenGoesToTheClientScript() {
		// as ModalSendEmail starts it for a pro (5-argument form)
		Intent toMail = new Intent(RuntimeEnvironment.getApplication(), SendEmailActivity.class);
		toMail.putExtra("typeEmail", "typeEmailClient");
		toMail.putExtra("idClient", Long.valueOf(502));
		SendEmailActivity mail = open(toMail);
		assertEquals("", field(mail, R.id.editTextContenuEmail));
		// A name of a single space gets past the required-fields check, but the send fails, and
		// the screen stays open so the user can correct it.
		fill(mail, " ", "04 00 00 00 00", "a@b.example");
		((EditText) mail.findViewById(R.id.editTextContenuEmail)).setText("Bonjour");
		mail.findViewById(R.id.buttonValiderSendEmail).performClick();
		answer();
		assertEquals("Un problème est survenu lors de l'envoi du message", dialogText());
		assertFalse(mail.isFinishing());

		// Only the name changes for the retry; the same screen then succeeds, finishes, and posts
		// the client id to the client script.
		int before = service.received("email_envoi_client.php").size();
		((EditText) mail.findViewById(R.id.editTextNom)).setText("Anne");
		mail.findViewById(R.id.buttonValiderSendEmail).performClick();
		answer().findViewById(R.id.buttonOk).performClick();
		assertTrue(mail.isFinishing());
		assertEquals("502", service.received("email_envoi_client.php").get(before).get("client"));
	}
}
