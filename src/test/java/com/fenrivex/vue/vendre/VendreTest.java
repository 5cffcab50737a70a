/*
 * Walks through selling an ad and the Autothèque search under Robolectric. The sell form is filled
 * row by row through picker activities and input dialogs, and the Requete it hands to the photo
 * step is checked. The photo step's login or registration screens then post the ad, which is read
 * back from the posted maps and from ModelXML. Every screen is built by hand from the intent its
 * parent started for a result, and its result is handed back through the parent's shadow, so
 * helpers must follow the order in which the app starts screens. Each test posts at its own price,
 * and adId finds the ad again by that price.
 */
package com.fenrivex.vue.vendre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.affichageannonces.AffichageAnnonceActivity;
import com.fenrivex.vue.affichageannonces.AffichageDetailAnnonceActivity;
import com.fenrivex.vue.affichageannonces.SendEmailActivity;
import com.fenrivex.vue.autotheque.AutothequeActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixInscriptionActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixLoginActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixPhotoInsertionActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/** Selling an ad (form, photo, login or registration, post) and the Autothèque wanted-car search. */
public class VendreTest extends AppTest {

	/**
	 * Login shared by the posting tests; the assertions show lyonsud69 as its accepted password
	 * and lyonsud70 as a refused one.
	 */
	private static final String GARAGE = "contact@lyon-sud-occasions.example";

	@Test
	public void sellFormTakesEveryRowAndOpensThePhotoStep() {
		// The controller from openVendre is dropped here; the later tests that need to pause and
		// restart the form keep it.
		VendreActivity vendre = openVendre().get();
		vendre.findViewById(R.id.buttonValider).performClick();
		assertEquals("Veuillez remplir tous les champs requis (*)", modalText().trim());
		// peek checks that nothing was started without taking it off the queue, unlike getNext
		// further down.
		assertNull(shadowOf(vendre).peekNextStartedActivityForResult());

		fillRequired(vendre, "8900");
		ListView list = (ListView) vendre.findViewById(R.id.listView);
		clickRow(list, VendreActivity.SELECTION_FINITION);
		typeInModal("Zen");
		clickRow(list, VendreActivity.SELECTION_DESCRIPTIF);
		answer(vendre, d -> {
			((EditText) d.findViewById(R.id.TextDescriptif)).setText("Très bon état général");
			d.findViewById(R.id.btnValiderDescriptif).performClick();
		});
		clickRow(list, VendreActivity.SELECTION_CO2);
		typeInModal("110");
		clickRow(list, VendreActivity.SELECTION_NB_PORTES);
		typeInModal("5");
		clickRow(list, VendreActivity.SELECTION_PUISSANCE_DIN);
		typeInModal("90");
		clickRow(list, VendreActivity.SELECTION_PUISSANCE_FISC);
		typeInModal("5");
		clickRow(list, VendreActivity.SELECTION_COULEUR_EXT);
		choose(vendre, "Blanc");
		clickRow(list, VendreActivity.SELECTION_COULEUR_INT);
		choose(vendre, "Noir");
		clickRow(list, VendreActivity.SELECTION_GARANTIE);
		typeInModal("12");
		clickRow(list, VendreActivity.SELECTION_GARANTIE_CON);
		// The maker's-warranty row asks with a dialog, and buttonGo answers yes, shown as "Oui".
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();

		// The form decorates what it shows: the description is cut to its first 15 characters, as
		// "Très bon état g", and km, price, CO2, power and warranty get their units.
		assertEquals(Arrays.asList("Citadine", "BMW X1", "Zen", "Essence", "Mecanique", "2014", "Mars",
				"45000 kms", "Très bon état g", "8900 €", "110 gCO2/km", "5 portes", "90 CV", "5 CV", "Blanc", "Noir",
				"12 mois", "Oui"), rowValues(list));

		vendre.findViewById(R.id.buttonValider).performClick();
		// getNext takes the started intent off the queue, so a later call sees only newer starts.
		IntentForResult photo = shadowOf(vendre).getNextStartedActivityForResult();
		assertEquals(ChoixPhotoInsertionActivity.class.getName(), photo.intent.getComponent().getClassName());
		assertEquals(VendreActivity.SELECTION_PHOTO, photo.requestCode);
		Requete r = photo.intent.getParcelableExtra("requete");
		// The Requete keeps ids rather than labels for category, brand, model and energy. The
		// month is stored as 03 from the "03-Mars" label, and the description is kept in full, not
		// truncated as in the row.
		assertEquals("2|6|253|2|Mecanique|45000|8900|2014|03|Très bon état général|0|12",
				String.join("|", r.get("categorie"), r.get("marque"), r.get("serie"), r.get("energie"),
						r.get("transmission"), r.get("km"), r.get("prix"), r.get("mise_circulation_annee"),
						r.get("mise_circulation_mois"), r.get("descriptif"), r.get("garantie_constructeur"),
						r.get("garantie")));
	}

	@Test
	public void galleryThenCameraPictureIsShownAndPostedAsTheImage() throws IOException {
		ChoixPhotoInsertionActivity photo = photoStep(ad("7311"));
		ImageView preview = (ImageView) photo.findViewById(R.id.photoViewerRecherche);
		// Kept so that the test can show the gallery result replaced whatever the preview showed
		// at first.
		Drawable none = preview.getDrawable();

		photo.findViewById(R.id.buttonGallerie).performClick();
		IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Registering a stream for the picked URI lets the content resolver serve car1.png when
		// the result is handled.
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "41");
		shadowOf(photo.getContentResolver()).registerInputStream(picked, picture("car1.png"));
		shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Drawable fromGallery = preview.getDrawable();
		assertNotSame(none, fromGallery);

		// An item that is not a picture (it decodes to null, as on a device) leaves the chosen one in place.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		photo.findViewById(R.id.buttonGallerie).performClick();
		IntentForResult notAPicture = shadowOf(photo).getNextStartedActivityForResult();
		Uri text = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "43");
		shadowOf(photo.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("pas une image".getBytes()));
		shadowOf(photo).receiveResult(notAPicture.intent, Activity.RESULT_OK, new Intent().setData(text));
		assertSame(fromGallery, preview.getDrawable());

		// The camera saves its photo in the gallery and answers with a thumbnail only: the app takes the
		// newest picture of the gallery.
		photo.findViewById(R.id.buttonPrendrePhoto).performClick();
		IntentForResult shot = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		ContentResolver gallery = photo.getContentResolver();
		ContentValues saved = new ContentValues();
		saved.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0042.jpg");
		saved.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A gallery row is inserted, with a micro thumbnail row pointing to it by id, so that this
		// photo is the newest picture in the gallery. Its stream is car2.png, while the camera's
		// own data extra is only a 16 by 12 bitmap.
		Uri taken = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved);
		ContentValues thumbnail = new ContentValues();
		thumbnail.put(MediaStore.Images.Thumbnails.IMAGE_ID, ContentUris.parseId(taken));
		thumbnail.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MICRO_KIND);
		gallery.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnail);
		shadowOf(gallery).registerInputStream(taken, picture("car2.png"));
		Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
		shadowOf(photo).receiveResult(shot.intent, Activity.RESULT_OK, camera);
		assertNotSame(fromGallery, preview.getDrawable());

		// login returns the message shown after the post; the posted image field must then be a
		// positive number.
		assertEquals("Votre annonce a bien été postée !", login(photo, GARAGE, "lyonsud69"));
		Map<String, String> sent = last("annonce_insertion.php");
		assertTrue(Integer.parseInt(sent.get("image")) > 0);
		// The ad is found again by its price, and its detail must list exactly one photo, ending
		// in .jpg.
		List<String> photos = ModelXML.getInstance().getDetailAnnonce(adId("7311")).getPhotos();
		assertEquals(1, photos.size());
		assertTrue(photos.get(0).endsWith(".jpg"));
	}

	@Test
	public void loginPostsTheAdWhichIsFoundAndTheFormIsCleared() {
		ActivityController<VendreActivity> controller = openVendre();
		VendreActivity vendre = controller.get();
		fillRequired(vendre, "7322");
		clickRow((ListView) vendre.findViewById(R.id.listView), VendreActivity.SELECTION_FINITION);
		typeInModal("Série spéciale 1.2");
		vendre.findViewById(R.id.buttonValider).performClick();
		IntentForResult toPhoto = shadowOf(vendre).getNextStartedActivityForResult();
		// The form is paused and stopped as it would be under the photo step, so that the later
		// restart and resume go through its return path.
		controller.pause().stop();
		ChoixPhotoInsertionActivity photo = Robolectric
				.buildActivity(ChoixPhotoInsertionActivity.class, toPhoto.intent).setup().get();

		// Each call opens a new login screen. The blank and the malformed email, and then the
		// wrong password, each end with a message; only the right password posts the ad.
		assertEquals("Veuillez remplir tous les champs requis", login(photo, "", "lyonsud69"));
		assertEquals("Votre adresse email est invalide", login(photo, "contact@garage", "lyonsud69"));
		assertEquals("Votre annonce n'a pas été postée, une erreur est survenue.", login(photo, GARAGE, "lyonsud70"));
		assertEquals("Votre annonce a bien été postée !", login(photo, GARAGE, "lyonsud69"));
		// The posted ad is found by brand, model and this test's own price. Its finition is then
		// read from the detail screen, which fills it in the background.
		Annonce found = ModelXML.getInstance().getAnnonces("&marque=6&serie=253&prix_min=7322&prix_max=7322").get(0);
		assertEquals("BMW X1 45000", found.getMarque() + " " + found.getSerie() + " " + found.getKilometrage());
		Intent toAd = new Intent(photo, AffichageDetailAnnonceActivity.class).putExtra("idAnnonce", (long) found.getIdAnnonces());
		AffichageDetailAnnonceActivity ad = Robolectric.buildActivity(AffichageDetailAnnonceActivity.class, toAd).setup().get();
		await(() -> text(ad, R.id.finition).length() > 0);
		assertEquals("Série spéciale 1.2", text(ad, R.id.finition));

		// Going back from the photo step returns its result to the form. After the restart and
		// resume, every row of the form must be empty and validating must be refused again.
		photo.onBackPressed();
		shadowOf(vendre).receiveResult(toPhoto.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		controller.restart().resume();
		ListView list = (ListView) vendre.findViewById(R.id.listView);
		for (String value : rowValues(list)) {
			assertEquals("", value);
		}
		vendre.findViewById(R.id.buttonValider).performClick();
		assertEquals("Veuillez remplir tous les champs requis (*)", modalText().trim());
	}

	@Test
	public void forgottenPasswordPostsTheEmailAndShowsTheAnswer() {
		ChoixPhotoInsertionActivity photo = photoStep(ad("7333"));
		photo.findViewById(R.id.buttonLogin).performClick();
		ChoixLoginActivity login = Robolectric.buildActivity(ChoixLoginActivity.class,
				shadowOf(photo).getNextStartedActivityForResult().intent).setup().get();
		login.findViewById(R.id.buttonMdpOublie).performClick();
		// Without an email, the forgotten-password button only asks for one and posts nothing.
		assertEquals("Veuillez saisir votre email", modalText());

		((EditText) login.findViewById(R.id.editTextLogin)).setText(GARAGE);
		// The current dialog is remembered so that awaitModal waits for a newer one.
		Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.buttonMdpOublie).performClick();
		assertEquals("Un nouveau mot de passe vous a été envoyé à l'adresse " + GARAGE + ".", awaitModal(before));
		assertEquals(GARAGE, last("mdp.php").get("email"));
		// The login screen stays open after the new password is sent.
		assertFalse(login.isFinishing());
	}

	@Test
	public void registrationCreatesTheAccountPostsTheAdAndKeepsTheDetails() {
		// nanoTime makes the email differ on every run, so each run registers a new account.
		String email = "paul.martin." + System.nanoTime() + "@courriel.example";
		ChoixPhotoInsertionActivity photo = photoStep(ad("7344"));
		// A login with this account gets the post's failure message before any registration
		// happens.
		assertEquals("Votre annonce n'a pas été postée, une erreur est survenue.",
				login(photo, "marie.lefevre@courriel.example", "clio2011"));

		photo.findViewById(R.id.buttonInscription).performClick();
		IntentForResult toForm = shadowOf(photo).getNextStartedActivityForResult();
		ChoixInscriptionActivity form = Robolectric.buildActivity(ChoixInscriptionActivity.class, toForm.intent)
				.setup().get();
		Spinner deps = (Spinner) form.findViewById(R.id.spinnerChoixDep);
		// The département spinner holds labels such as "01 - Ain", matched on toString.
		deps.setSelection(position(deps.getAdapter(), "01 - Ain"));
		type(form, R.id.editTextNom, "Paul Martin");
		type(form, R.id.editTextCP, "01000");
		type(form, R.id.editTextVille, "Bourg-en-Bresse");
		type(form, R.id.editTextPhone1, "0612345678");
		type(form, R.id.editTextEmail, email);
		type(form, R.id.editTextPassword1, "voiture1");
		type(form, R.id.editTextPassword2, "voiture1");
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.buttonValiderInscription).performClick();
		assertTrue(form.isFinishing());
		shadowOf(photo).receiveResult(toForm.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals("Votre annonce a bien été postée !", awaitModal(before));
		Map<String, String> sent = last("annonce_insertion.php");
		// A registration posts email_insc, the département and the password hashed with
		// ChoixLoginActivity.md5; the assertion after it requires email_conn to be absent.
		assertEquals(email + " 101 " + ChoixLoginActivity.md5("voiture1"),
				sent.get("email_insc") + " " + sent.get("departement") + " " + sent.get("mdp_insc"));
		assertFalse(sent.containsKey("email_conn"));
		assertEquals(email, ModelXML.getInstance().getDetailAnnonce(adId("7344")).getClient().getEmail());

		// The new account logs in, and the next registration form is filled in from the stored details.
		assertEquals("Votre annonce a bien été postée !", login(photo, email, "voiture1"));
		photo.findViewById(R.id.buttonInscription).performClick();
		ChoixInscriptionActivity again = Robolectric.buildActivity(ChoixInscriptionActivity.class,
				shadowOf(photo).getNextStartedActivityForResult().intent).setup().get();
		// The new registration form opens already filled with the stored details.
		assertEquals("01 - Ain", ((Spinner) again.findViewById(R.id.spinnerChoixDep)).getSelectedItem().toString());
		assertEquals(Arrays.asList("Paul Martin", "01000", "Bourg-en-Bresse", "0612345678", email),
				Arrays.asList(text(again, R.id.editTextNom), text(again, R.id.editTextCP), text(again, R.id.editTextVille),
						text(again, R.id.editTextPhone1), text(again, R.id.editTextEmail)));
		// so is the mail form, which keeps the same details
		Intent mail = new Intent(photo, SendEmailActivity.class).putExtra("typeEmail", "typeEmailAnnonce").putExtra("idAnnonce", 1003L);
		SendEmailActivity send = Robolectric.buildActivity(SendEmailActivity.class, mail).setup().get();
		// The mail form opens with the same stored département.
		assertEquals("01 - Ain", ((Spinner) send.findViewById(R.id.spinnerChoixDep)).getSelectedItem().toString());
	}

	@Test
	public void registrationWithMissingFieldsOrDifferentPasswordsIsRefused() {
		// Postcode, town and département are left as the form opened them, so the first validation
		// lacks required fields.
		ChoixPhotoInsertionActivity photo = photoStep(ad("7355"));
		photo.findViewById(R.id.buttonInscription).performClick();
		ChoixInscriptionActivity form = Robolectric.buildActivity(ChoixInscriptionActivity.class,
				shadowOf(photo).getNextStartedActivityForResult().intent).setup().get();
		type(form, R.id.editTextNom, "Paul Martin");
		type(form, R.id.editTextPhone1, "0612345678");
		type(form, R.id.editTextEmail, "paul.martin@courriel.example");
		type(form, R.id.editTextPassword1, "voiture1");
		type(form, R.id.editTextPassword2, "voiture1");
		form.findViewById(R.id.buttonValiderInscription).performClick();
		assertEquals("Veuillez remplir tous les champs requis", modalText());

		Spinner deps = (Spinner) form.findViewById(R.id.spinnerChoixDep);
		deps.setSelection(position(deps.getAdapter(), "69 - Rhône"));
		// Once the département is set, a second password that differs is refused with its own
		// message, and the form stays open.
		type(form, R.id.editTextPassword2, "voiture2");
		form.findViewById(R.id.buttonValiderInscription).performClick();
		assertEquals("Attention, les deux mots de passe fournis ne sont pas identiques", modalText());
		assertFalse(form.isFinishing());
	}

	@Test
	public void autothequeSearchIsPostedAfterLoginAndOpensTheResults() {
		Context context = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class))
				.setup().get();
		main.findViewById(R.id.buttonAutotheque).performClick();
		AutothequeActivity autotheque = Robolectric.buildActivity(AutothequeActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		autotheque.findViewById(R.id.buttonLogin).performClick();
		assertEquals("Veuillez remplir tous les champs requis", modalText());
		// A login with empty rows is refused with a dialog and starts no screen.
		assertNull(shadowOf(autotheque).peekNextStartedActivityForResult());

		ListView list = (ListView) autotheque.findViewById(R.id.listView);
		clickRow(list, AutothequeActivity.SELECTION_CATEGORIE);
		choose(autotheque, "Citadine");
		clickRow(list, AutothequeActivity.SELECTION_MARQUE);
		// The brand chooser starts a model chooser, so choose goes on with the second label inside
		// it.
		choose(autotheque, "Renault", "Clio");
		clickRow(list, AutothequeActivity.SELECTION_FINITION);
		typeInModal("Zen");
		clickRow(list, AutothequeActivity.SELECTION_ENERGIE);
		choose(autotheque, "Diesel");
		clickRow(list, AutothequeActivity.SELECTION_ANNEE_MAX);
		typeInModal("2016");
		clickRow(list, AutothequeActivity.SELECTION_ANNEE_MIN);
		typeInModal("2010");
		clickRow(list, AutothequeActivity.SELECTION_KM);
		typeInModal("90000");
		clickRow(list, AutothequeActivity.SELECTION_COMMENTAIRE);
		answer(autotheque, d -> {
			((EditText) d.findViewById(R.id.TextDescriptif)).setText("Première main");
			d.findViewById(R.id.btnValiderDescriptif).performClick();
		});
		clickRow(list, AutothequeActivity.SELECTION_BUDGET);
		typeInModal("9000");
		clickRow(list, AutothequeActivity.SELECTION_COULEUR_EXT);
		choose(autotheque, "Blanc");
		clickRow(list, AutothequeActivity.SELECTION_COULEUR_INT);
		choose(autotheque, "Noir");
		clickRow(list, AutothequeActivity.SELECTION_TRANSMISSION);
		choose(autotheque, "Mecanique");
		// Rows add their signs and units: < for the highest year, > for the lowest, < with kms for
		// mileage and ~ with € for the budget.
		assertEquals(Arrays.asList("Citadine", "Renault Clio", "Zen", "Diesel", "< 2016", "> 2010", "< 90000 kms",
				"Première main", "~ 9000 €", "Blanc", "Noir", "Mecanique"), rowValues(list));

		autotheque.findViewById(R.id.buttonLogin).performClick();
		IntentForResult toLogin = shadowOf(autotheque).getNextStartedActivityForResult();
		ChoixLoginActivity login = Robolectric.buildActivity(ChoixLoginActivity.class, toLogin.intent).setup().get();
		type(login, R.id.editTextLogin, GARAGE);
		type(login, R.id.editTextPassword, "lyonsud69");
		Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.buttonValiderLogin).performClick();
		// The wait starts only after the login result is handed back, since the search is posted
		// only then.
		shadowOf(autotheque).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("Votre recherche a bien été enregistrée.", awaitModal(before));
		Map<String, String> sent = last("recherche_insertion.php");
		// The search is posted with ids, Renault as 2 and Clio as 211, together with the logged-in
		// email as email_conn.
		assertEquals("2 2 211 1 9000 2010 2016 " + GARAGE, String.join(" ", sent.get("categorie"),
				sent.get("marque"), sent.get("serie"), sent.get("energie"), sent.get("budget"), sent.get("annee_min"),
				sent.get("annee_max"), sent.get("email_conn")));

		// Confirming the saved-search dialog starts the results screen for the same brand and
		// model.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
		Intent toResults = started(autotheque);
		assertEquals(AffichageAnnonceActivity.class.getName(), toResults.getComponent().getClassName());
		Requete wanted = toResults.getParcelableExtra("requete");
		assertEquals("2 211", wanted.get("marque") + " " + wanted.get("serie"));
		AffichageAnnonceActivity results = Robolectric.buildActivity(AffichageAnnonceActivity.class, toResults)
				.setup().get();
		ListView ads = (ListView) results.findViewById(R.id.listViewAffichageAnnonce);
		// Results load in the background; every ad listed must be a Renault Clio.
		await(() -> ads.getAdapter().getCount() > 0);
		for (int i = 0; i < ads.getAdapter().getCount(); i++) {
			Annonce ad = (Annonce) ads.getAdapter().getItem(i);
			assertEquals("Renault Clio", ad.getMarque() + " " + ad.getSerie());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The sell form, reached as the user does: "Vendre" in the home screen's bottom bar. */
	private static ActivityController<VendreActivity> openVendre() {
		// The Vendre button starts a second MainActivity, and that one starts VendreActivity; the
		// first intent it starts is the one used.
		Context context = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class))
				.setup().get();
		main.findViewById(R.id.buttonVendre).performClick();
		MainActivity redirect = Robolectric.buildActivity(MainActivity.class, started(main)).setup().get();
		Intent toVendre = started(redirect);
		// Both queues of the redirecting activity are drained until empty, so no stale start is
		// left behind.
		while (started(redirect) != null || shadowOf(redirect).getNextStartedActivityForResult() != null) {
			// MainActivity starts the form again at each resume while it keeps the extra.
		}
		// Returns the controller rather than the activity, so a test can pause, stop, restart and
		// resume the form.
		return Robolectric.buildActivity(VendreActivity.class, toVendre).setup();
	}

	/** The required rows, through their pickers and input dialogs. */
	private static void fillRequired(VendreActivity vendre, String prix) {
		// Only the required rows are set here; the price is passed in so that each test can find
		// its own ad again.
		ListView list = (ListView) vendre.findViewById(R.id.listView);
		clickRow(list, VendreActivity.SELECTION_CATEGORIE);
		choose(vendre, "Citadine");
		clickRow(list, VendreActivity.SELECTION_MARQUE);
		choose(vendre, "BMW", "X1");
		clickRow(list, VendreActivity.SELECTION_ENERGIE);
		choose(vendre, "Essence");
		clickRow(list, VendreActivity.SELECTION_TRANSMISSION);
		choose(vendre, "Mecanique");
		clickRow(list, VendreActivity.SELECTION_CIRCU_ANNEE);
		choose(vendre, "2014");
		clickRow(list, VendreActivity.SELECTION_CIRCU_MOIS);
		choose(vendre, "03-Mars");
		clickRow(list, VendreActivity.SELECTION_KM);
		typeInModal("45000");
		clickRow(list, VendreActivity.SELECTION_PRIX);
		typeInModal(prix);
	}

	/** What VendreActivity hands to the photo step once its required rows are set. */
	private static Requete ad(String prix) {
		// put takes a value and a display text, and transmission takes only the value. Only the
		// price varies between tests, and adId relies on it.
		Requete r = new Requete();
		r.put("categorie", "2", "Citadine");
		r.put("marque", "6", "BMW X1");
		r.put("serie", "253", "X1");
		r.put("energie", "1", "Diesel");
		r.put("transmission", "Mecanique");
		r.put("km", "61000", "61000 kms");
		r.put("prix", prix, prix + " €");
		return r;
	}

	private static ChoixPhotoInsertionActivity photoStep(Requete ad) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoixPhotoInsertionActivity.class);
		intent.putExtra("requete", ad);
		return Robolectric.buildActivity(ChoixPhotoInsertionActivity.class, intent).setup().get();
	}

	/** Logs in from the photo step; returns the message shown (a refusal, or the answer to the post). */
	private static String login(ChoixPhotoInsertionActivity photo, String email, String password) {
		// Each call opens a new login screen from the photo step.
		photo.findViewById(R.id.buttonLogin).performClick();
		IntentForResult toLogin = shadowOf(photo).getNextStartedActivityForResult();
		ChoixLoginActivity login = Robolectric.buildActivity(ChoixLoginActivity.class, toLogin.intent).setup().get();
		type(login, R.id.editTextLogin, email);
		type(login, R.id.editTextPassword, password);
		Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.buttonValiderLogin).performClick();
		// A login screen that is still open has refused the input, and its dialog is read at once.
		// A finishing one accepted it, so its result goes to the photo step, which posts and shows
		// the answer later.
		if (!login.isFinishing()) {
			return modalText();
		}
		shadowOf(photo).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return awaitModal(before);
	}

	private static int adId(String prix) {
		// Takes the first ad of brand 6 at exactly that price, so each test must use a price that
		// no other ad of that brand has.
		return ModelXML.getInstance().getAnnonces("&marque=6&prix_min=" + prix + "&prix_max=" + prix).get(0)
				.getIdAnnonces();
	}

	private static Map<String, String> last(String script) {
		List<Map<String, String>> posts = service.received(script);
		// Indexing size minus one fails with an exception when the script has received nothing.
		return posts.get(posts.size() - 1);
	}

	private static ByteArrayInputStream picture(String name) throws IOException {
		// The path is relative to the working directory, so the tests must run where stubs/ws/img
		// exists.
		return new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/ws/img", name)));
	}

	private static void clickRow(ListView list, long id) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == id) {
				list.performItemClick(adapter.getView(i, null, list), i, id);
				return;
			}
		}
		// fail throws, so the method returns only after a click.
		fail("no row " + id);
	}

	/** The value shown by each form row (not the headers and separators). */
	private static List<String> rowValues(ListView list) {
		List<String> values = new java.util.ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Headers and separators have negative item ids, which is how they are skipped.
			if (adapter.getItemId(i) >= 0) {
				values.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.field_value)).getText().toString());
			}
		}
		return values;
	}

	/** Runs the screen the parent has just started for a result, lets the user act on it, and hands its result back. */
	private static void answer(Activity parent, Consumer<Activity> user) {
		// Takes the parent's next start-for-result and builds its class by name, so any screen can
		// be answered.
		IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
		Activity child;
		try {
			child = Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName())
					.asSubclass(Activity.class), r.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		user.accept(child);
		// The user action must have finished the child; its result code and intent are then passed
		// back with the original request intent.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Picks the rows with these texts in the started chooser (and the chooser it starts in turn). */
	private static void choose(Activity parent, String... labels) {
		answer(parent, child -> {
			// The chooser's list is found by walking the view tree rather than by a fixed id, so
			// choosers with different layouts all work.
			ListView list = listIn(child.getWindow().getDecorView());
			// Some choosers fill their list in the background, so the click waits for at least one
			// row.
			await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			int i = position(list.getAdapter(), labels[0]);
			// getItemIdAtPosition is passed as the click id, so listeners that switch on ids get
			// the real one.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			if (labels.length > 1) {
				// Extra labels go to the chooser that the child starts, as with brand then model.
				// The nested answer hands that result back to the child before the outer answer
				// checks that the child is finishing.
				choose(child, Arrays.copyOfRange(labels, 1, labels.length));
			}
		});
	}

	private static int position(android.widget.Adapter adapter, String label) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (String.valueOf(adapter.getItem(i)).equals(label)) {
				return i;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/**
	 * Searches depth-first and returns the first ListView met, or null when there is none.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void typeInModal(String value) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText(value);
		dialog.findViewById(R.id.buttonGo).performClick();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String modalText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is still showing, so a dismissed one is not read by
		// mistake.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
	}

	/** Waits for the message shown once the app's background post has answered. */
	private static String awaitModal(Dialog before) {
		// Waits for a dialog that is new, showing and not a progress dialog; the earlier one is
		// compared by identity.
		await(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest != null && latest != before && !(latest instanceof ProgressDialog) && latest.isShowing();
		});
		// The new dialog must be the message layout, with a text view, before its text is read.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.text));
		return modalText();
	}
}
