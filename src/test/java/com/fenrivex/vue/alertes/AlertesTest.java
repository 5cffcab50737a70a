/*
 * Covers the alert form, a list in which each row stands for one search criterion. Picker rows
 * launch a chooser activity for a result: the test builds the chooser from the requested intent,
 * clicks a label in its list and passes the chooser's result intent back to the form. Free-value
 * rows open a dialog with an input field instead. On submit, the form posts every criterion
 * together with the registration id stored in shared preferences. The test checks the posted
 * parameters and also the alert list read back through ModelXML. Rows are found by item id, not by
 * position.
 */
package com.fenrivex.vue.alertes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.local.MonJeton;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixAnneeMinActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixCategorieActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixEnergieActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixMarqueActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixModeleActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class AlertesTest extends AppTest {

	@Test
	public void alertFormPostsEveryCriterionWithTheStoredJeton() {
		// The form reads the registration id from preferences when it posts, so the id is stored
		// before the activity is built.
		String jeton = setJeton("jeton-formulaire");
		// Reaching the form through the home screen's bottom bar also checks that this tab leads
		// here; the second test starts the activity directly.
		AlertesActivity alertes = Robolectric.buildActivity(AlertesActivity.class,
				tab(R.id.buttonAlertes)).setup().get();
		ListView form = (ListView) alertes.findViewById(R.id.listAlerte);

		choose(alertes, form, AlertesActivity.SELECTION_CATEGORIE, ChoixCategorieActivity.class, R.id.listViewChoixItem, "Citadine");
		choose(alertes, form, AlertesActivity.SELECTION_ENERGIE, ChoixEnergieActivity.class, R.id.listViewChoixItem, "Essence");
		choose(alertes, form, AlertesActivity.SELECTION_ANNEE_MIN, ChoixAnneeMinActivity.class, R.id.listViewChoixItem, "2008");
		// Brand, then the model picker it opens.
		IntentForResult toMarque = clickRow(alertes, form, AlertesActivity.SELECTION_MARQUE);
		ChoixMarqueActivity marque = Robolectric.buildActivity(ChoixMarqueActivity.class, toMarque.intent).setup().get();
		clickItem(marque, R.id.list_view, "Renault");
		IntentForResult toModele = shadowOf(marque).getNextStartedActivityForResult();
		ChoixModeleActivity modele = Robolectric.buildActivity(ChoixModeleActivity.class, toModele.intent).setup().get();
		await(() -> ((ListView) modele.findViewById(R.id.list_viewModele)).getAdapter() != null);
		clickItem(modele, R.id.list_viewModele, "Clio");
		shadowOf(marque).receiveResult(toModele.intent, Activity.RESULT_OK, shadowOf(modele).getResultIntent());
		shadowOf(alertes).receiveResult(toMarque.intent, Activity.RESULT_OK, shadowOf(marque).getResultIntent());
		input(alertes, form, AlertesActivity.SELECTION_PRIX, "9000");
		input(alertes, form, AlertesActivity.SELECTION_KM, "120000");

		// The year row shows a "> " prefix while the post carries the bare year; brand and model
		// share one row.
		assertEquals("> 2008", rowValue(form, AlertesActivity.SELECTION_ANNEE_MIN));
		assertEquals("Renault Clio", rowValue(form, AlertesActivity.SELECTION_MARQUE));
		int before = service.received("alerte_insertion.php").size();
		alertes.findViewById(R.id.buttonLancerAlerte).performClick();
		await(() -> "L'alerte a bien été envoyée".equals(dialogText()));

		List<Map<String, String>> posts = service.received("alerte_insertion.php");
		assertEquals(before + 1, posts.size());
		Map<String, String> post = posts.get(before);
		assertEquals(jeton, post.get("jeton"));
		// Brand, model, category and energy are posted as ids rather than labels, while year,
		// budget and mileage are posted as typed.
		assertEquals("2", post.get("marque"));
		assertEquals("211", post.get("serie"));
		assertEquals("2", post.get("categorie"));
		assertEquals("2", post.get("energie"));
		assertEquals("2008", post.get("annee"));
		assertEquals("9000", post.get("budget"));
		assertEquals("120000", post.get("km"));
		// Reading the alert back with the same jeton confirms that the service stored it under
		// that registration id.
		assertEquals("2008", ModelXML.getInstance().getListeAlertes(jeton).get(0).getAnnee_min());
	}

	@Test
	public void alertFormWithoutBrandAndModelAsksForThem() {
		setJeton("jeton-incomplet");
		AlertesActivity alertes = Robolectric.buildActivity(AlertesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AlertesActivity.class)).setup().get();
		ListView form = (ListView) alertes.findViewById(R.id.listAlerte);
		input(alertes, form, AlertesActivity.SELECTION_PRIX, "9000");
		int before = service.received("alerte_insertion.php").size();

		alertes.findViewById(R.id.buttonLancerAlerte).performClick();
		// No request is expected here, so the test only drains the main looper to let the
		// validation dialog appear.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Veuillez remplir les champs : Marque et Modèle au minimum", dialogText());
		// An unchanged post count shows that the validation stopped the post.
		assertEquals(before, service.received("alerte_insertion.php").size());
	}

	/** Stores a registration id as the app's start does, and returns it. */
	private static String setJeton(String jeton) {
		// The preference file name and key must match what the app reads; commit writes
		// synchronously, so the value is present before the next activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("ANNONCE_AUTO", Context.MODE_PRIVATE)
				.edit().putString(MonJeton.PROPERTY_REG_ID, jeton).commit();
		return jeton;
	}

	/** Clicks a bottom-bar button on the home screen and returns the intent the app goes on with. */
	private static Intent tab(int button) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		main.findViewById(button).performClick();
		// The first click leads to another home-screen intent, which must be built as an activity
		// before it starts the target screen; the intent returned comes from that second hop.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, started(main)).setup().get();
		return started(again);
	}

	/**
	 * Finds the row whose item id equals the form constant, clicks it, and returns the
	 * activity-for-result request it produced. Robolectric returns null when the row opened a
	 * dialog instead, and input ignores that value.
	 */
	private static IntentForResult clickRow(Activity activity, ListView form, int id) {
		Adapter adapter = form.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == id) {
				shadowOf(form).performItemClick(i);
				return shadowOf(activity).getNextStartedActivityForResult();
			}
		}
		// A missing row fails the test with the row id rather than a null pointer further on.
		throw new AssertionError("no row " + id);
	}

	/**
	 * Renders the row afresh through getView without a recycled view, so the text read reflects
	 * the adapter's current data.
	 */
	private static String rowValue(ListView form, int id) {
		Adapter adapter = form.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == id) {
				return ((TextView) adapter.getView(i, null, form).findViewById(R.id.field_value)).getText().toString();
			}
		}
		throw new AssertionError("no row " + id);
	}

	/**
	 * Matches items by their string form, so chooser items must render their label through
	 * toString.
	 */
	private static void clickItem(Activity activity, int list, String label) {
		ListView lv = (ListView) activity.findViewById(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (label.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
				shadowOf(lv).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** Opens the chooser of a form row, picks the label there and hands its result back. */
	private static void choose(AlertesActivity alertes, ListView form, int row, Class<? extends Activity> chooser, int list, String label) {
		IntentForResult request = clickRow(alertes, form, row);
		assertEquals(chooser.getName(), request.intent.getComponent().getClassName());
		Activity choix = Robolectric.buildActivity(chooser, request.intent).setup().get();
		clickItem(choix, list, label);
		// A chooser finishes as soon as an item is picked; its result intent is then delivered to
		// the form as if the system had returned it.
		assertTrue(choix.isFinishing());
		shadowOf(alertes).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(choix).getResultIntent());
	}

	/** Types a value in the dialog of a form row and validates it. */
	private static void input(AlertesActivity alertes, ListView form, int row, String value) {
		// These rows open a dialog, not an activity, so the returned request is unused and the
		// latest dialog holds the input.
		clickRow(alertes, form, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText(value);
		dialog.findViewById(R.id.buttonGo).performClick();
	}

	/**
	 * Returns null when there is no dialog or no text view, so await can poll it before any dialog
	 * exists.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.text);
		return text == null ? null : text.getText().toString();
	}
}
