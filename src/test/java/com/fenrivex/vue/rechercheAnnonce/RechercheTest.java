/*
 * Drives the search screens under Robolectric the way a user would. Each test opens an activity
 * and clicks a form row by its adapter item id. It then runs the chooser activity that the click
 * started, hands the chooser's result back through the caller's shadow, and checks the row text
 * and the result count on the search button. Dialogs are always read through ShadowDialog's latest
 * dialog, so the helpers must be called in the order the app opens its screens. Counts and posted
 * alerts rest on the data and the service that the inherited AppTest provides.
 */
package com.fenrivex.vue.rechercheAnnonce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.affichageannonces.AffichageAnnonceActivity;

public class RechercheTest extends AppTest {

	/** Clicks the first row of the list whose text (toString of the item) is the given one. */
	private static void click(ListView lv, String text) {
		// Items are matched on String.valueOf of the item, so a null item compares as the text
		// null. The row view is built fresh from the adapter rather than taken from the list, so
		// the row need not be laid out on screen.
		Adapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (text.equals(String.valueOf(a.getItem(i)))) {
				lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The row of the search form with that id, as shown. */
	private static String row(ListView lv, long id) {
		// Rows are matched by item id rather than position, so header rows may move without
		// breaking the tests. The value is read from the field_value view of a newly built row,
		// which reflects the adapter's current data.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItemId(i) == id) {
				return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.field_value)).getText().toString();
			}
		}
		throw new AssertionError("no row " + id);
	}

	/**
	 * Uses the same lookup by item id as row, but clicks. The id that was searched for is passed
	 * as the click id, so a listener that switches on the id sees the form constant.
	 */
	private static void clickId(ListView lv, long id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItemId(i) == id) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, id);
				return;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** Hands the chooser's result back to the activity that started it. */
	private static void back(Activity caller, Intent request, Activity chooser) {
		// The chooser must have finished before its result is read; otherwise its result code and
		// intent may not be set yet.
		assertTrue(chooser.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its views and
		// adapters exist when the test reads them.
		return Robolectric.buildActivity(c, intent).setup().get();
	}


	/** Opens the input dialog of that row, types the text and validates. */
	private static void input(ListView lv, long id, String text) {
		clickId(lv, id);
		// Relies on the click having just opened a dialog. The latest dialog is used, so with no
		// new dialog this would type into an older one.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input)).setText(text);
		d.findViewById(R.id.buttonGo).performClick();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null instead of failing when no dialog has been shown yet or the dialog has no
		// text view, so await can poll it until the message appears.
		TextView text = d == null ? null : (TextView) d.findViewById(R.id.text);
		return text == null ? null : text.getText().toString();
	}

	private static Intent toRecherche() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechercheActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/** Picks Renault then Clio through the brand and model choosers. */
	private static void chooseRenaultClio(RechercheActivity recherche, ListView lv) {
		clickId(lv, RechercheActivity.SELECTION_MARQUE);
		Intent toMarque = started(recherche);
		ChoixMarqueActivity marque = open(ChoixMarqueActivity.class, toMarque);
		click((ListView) marque.findViewById(R.id.list_view), "Renault");
		Intent toModele = started(marque);
		ChoixModeleActivity modele = open(ChoixModeleActivity.class, toModele);
		ListView models = (ListView) modele.findViewById(R.id.list_viewModele);
		// The model list gets its adapter only after the screen opens, so the click waits for it.
		await(() -> models.getAdapter() != null);
		click(models, "Clio");
		// The brand chooser starts the model chooser itself, so results unwind in reverse: the
		// model chooser answers the brand chooser, which then answers the search form.
		back(marque, toModele, modele);
		back(recherche, toMarque, marque);
	}

	private static String count(Activity recherche) {
		// The search button's label carries the live result count, as in "Rechercher (2
		// résultats)".
		return ((Button) recherche.findViewById(R.id.buttonRechercheAnnonce)).getText().toString();
	}

	@Test
	public void searchFormShowsChoicesAndLiveCount() {
		// as the start screen opens the home screen
		Intent toMain = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		toMain.putExtra("fromNotif", false);
		toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainActivity main = open(MainActivity.class, toMain);
		main.findViewById(R.id.buttonRecherche).performClick();
		RechercheActivity recherche = open(RechercheActivity.class, started(main));
		// The count arrives in the background; the pattern only checks that some number is shown
		// before any row is clicked.
		await(() -> count(recherche).matches("Rechercher \\(\\d+ résultats\\)"));
		ListView lv = (ListView) recherche.findViewById(R.id.listRechercheSimple);

		clickId(lv, RechercheActivity.SELECTION_CATEGORIE);
		Intent toCat = started(recherche);
		ChoixCategorieActivity cat = open(ChoixCategorieActivity.class, toCat);
		click((ListView) cat.findViewById(R.id.listViewChoixItem), "Citadine");
		back(recherche, toCat, cat);
		assertEquals("Citadine", row(lv, RechercheActivity.SELECTION_CATEGORIE));

		chooseRenaultClio(recherche, lv);
		assertEquals("Renault Clio", row(lv, RechercheActivity.SELECTION_MARQUE));

		clickId(lv, RechercheActivity.SELECTION_ENERGIE);
		Intent toEnergie = started(recherche);
		ChoixEnergieActivity energie = open(ChoixEnergieActivity.class, toEnergie);
		click((ListView) energie.findViewById(R.id.listViewChoixItem), "Diesel");
		back(recherche, toEnergie, energie);
		assertEquals("Diesel", row(lv, RechercheActivity.SELECTION_ENERGIE));
		// 1008 and 1023 are the diesel Clio citadines
		await(() -> count(recherche).equals("Rechercher (2 résultats)"));

		recherche.findViewById(R.id.buttonRechercheAnnonce).performClick();
		Intent toResults = started(recherche);
		// Only the started intent is checked; the results screen is not opened in this test.
		assertEquals(AffichageAnnonceActivity.class.getName(), toResults.getComponent().getClassName());
	}

	@Test
	public void moreCriteriaGoBackToTheSearch() {
		RechercheActivity recherche = open(RechercheActivity.class, toRecherche());
		ListView form = (ListView) recherche.findViewById(R.id.listRechercheSimple);
		clickId(form, RechercheActivity.SELECTION_AUTRES_CHAMPS);
		Intent toPlus = started(recherche);
		RecherchePlusActivity plus = open(RecherchePlusActivity.class, toPlus);
		ListView lv = (ListView) plus.findViewById(R.id.listRecherchePlus);

		input(lv, RecherchePlusActivity.SELECTION_PRIX_MIN, "8000");
		// A max of 5000 below the min of 8000 is refused with a dialog.
		input(lv, RecherchePlusActivity.SELECTION_PRIX_MAX, "5000");
		assertEquals("Attention, votre sélection de prix est incohérente", dialogText());
		// An empty input clears the row, as the next assertion shows.
		input(lv, RecherchePlusActivity.SELECTION_PRIX_MAX, "");
		assertEquals("", row(lv, RecherchePlusActivity.SELECTION_PRIX_MAX));
		input(lv, RecherchePlusActivity.SELECTION_PRIX_MAX, "20000");
		input(lv, RecherchePlusActivity.SELECTION_ANNEE_MIN, "2012");
		input(lv, RecherchePlusActivity.SELECTION_KM, "100000");
		input(lv, RecherchePlusActivity.SELECTION_NB_PORTE, "5");
		// Rows show values with their units, as "> 8000 €" and "5 portes".
		assertEquals("> 8000 €", row(lv, RecherchePlusActivity.SELECTION_PRIX_MIN));
		assertEquals("5 portes", row(lv, RecherchePlusActivity.SELECTION_NB_PORTE));

		clickId(lv, RecherchePlusActivity.SELECTION_TRANSMISSION);
		Intent toBoite = started(plus);
		ChoixTransmissionActivity boite = open(ChoixTransmissionActivity.class, toBoite);
		click((ListView) boite.findViewById(R.id.listViewChoixItem), "Mecanique");
		back(plus, toBoite, boite);
		assertEquals("Mecanique", row(lv, RecherchePlusActivity.SELECTION_TRANSMISSION));

		clickId(lv, RecherchePlusActivity.SELECTION_DEPARTEMENT);
		Intent toDep = started(plus);
		ChoixDepartementActivity dep = open(ChoixDepartementActivity.class, toDep);
		click((ListView) dep.findViewById(R.id.listViewChoixItem), "01 - Ain");
		// Picking a département opens a dialog: buttonGo keeps the neighbouring départements,
		// shown as "Ain +Lim.", while buttonNogo further down keeps Ain alone.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
		back(plus, toDep, dep);
		assertEquals("Ain +Lim.", row(lv, RecherchePlusActivity.SELECTION_DEPARTEMENT));

		// The return button finishes the more-criteria screen with the criteria as its result,
		// which back passes to the search form.
		plus.findViewById(R.id.buttonRetourRecherche).performClick();
		back(recherche, toPlus, plus);
		// 8000-20000 €, 2012 or later, 100000 km at most, 5 doors, manual, in Ain or next to it:
		// 1001, 1002, 1007, 1008, 1009, 1013, 1023
		await(() -> count(recherche).equals("Rechercher (7 résultats)"));

		// the criteria come back with the form; Ain alone drops 1013 and 1023 (Rhône)
		clickId(form, RechercheActivity.SELECTION_AUTRES_CHAMPS);
		Intent toPlus2 = started(recherche);
		RecherchePlusActivity plus2 = open(RecherchePlusActivity.class, toPlus2);
		ListView lv2 = (ListView) plus2.findViewById(R.id.listRecherchePlus);
		// The criteria travel with the intent to the second screen, so the min price chosen
		// earlier is still set.
		assertEquals("> 8000 €", row(lv2, RecherchePlusActivity.SELECTION_PRIX_MIN));
		clickId(lv2, RecherchePlusActivity.SELECTION_DEPARTEMENT);
		Intent toDep2 = started(plus2);
		ChoixDepartementActivity dep2 = open(ChoixDepartementActivity.class, toDep2);
		click((ListView) dep2.findViewById(R.id.listViewChoixItem), "01 - Ain");
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonNogo).performClick();
		back(plus2, toDep2, dep2);
		assertEquals("Ain", row(lv2, RecherchePlusActivity.SELECTION_DEPARTEMENT));
		plus2.findViewById(R.id.buttonRetourRecherche).performClick();
		back(recherche, toPlus2, plus2);
		await(() -> count(recherche).equals("Rechercher (5 résultats)"));
	}

	@Test
	public void unusedChoosersReturnTheirChoiceInTheRequest() {
		// Each case holds the request key, the label clicked in the chooser and the display text
		// expected; the chooser at the same index in choosers serves that case.
		String[][] cases = {
				{ "km", "10000", "< 10000" },
				{ "nb_portes", "3", "3 portes" },
				{ "prix_min", "4500", "> 4500 €" },
				{ "prix_max", "6000", "< 6000 €" } };
		Class<?>[] choosers = { ChoixKilometrageActivity.class, ChoixNbPorteActivity.class,
				ChoixPrixMinActivity.class, ChoixPrixMaxActivity.class };
		for (int i = 0; i < choosers.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), choosers[i]);
			// Each chooser starts from an empty Requete, so the key read back can only have been
			// set by the chooser.
			intent.putExtra("requete", new Requete());
			@SuppressWarnings("unchecked")
			Activity chooser = open((Class<Activity>) choosers[i], intent);
			click((ListView) chooser.findViewById(R.id.listViewChoixItem), cases[i][1]);
			// One click is enough: each chooser must already have set RESULT_OK and a Requete
			// holding both the value and its display text.
			assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
			Requete r = shadowOf(chooser).getResultIntent().getParcelableExtra("requete");
			assertEquals(cases[i][1], r.get(cases[i][0]));
			assertEquals(cases[i][2], r.getDisplay(cases[i][0]));
		}
	}

	@Test
	public void alertNeedsBrandAndModelThenIsPosted() {
		RechercheActivity recherche = open(RechercheActivity.class, toRecherche());
		ListView lv = (ListView) recherche.findViewById(R.id.listRechercheSimple);
		// The right button of the activity bar creates an alert; without a brand and a model it
		// only shows this message.
		recherche.findViewById(R.id.activity_right_button).performClick();
		assertEquals("Veuillez remplir les champs : Marque et Modèle au minimum", dialogText());

		// Earlier posts are counted first, so the test does not depend on alerts that other tests
		// posted to the same service.
		int before = service.received("alerte_insertion.php").size();
		chooseRenaultClio(recherche, lv);
		recherche.findViewById(R.id.activity_right_button).performClick();
		await(() -> "L'alerte a bien été envoyée".equals(dialogText()));
		List<Map<String, String>> posted = service.received("alerte_insertion.php");
		assertEquals(before + 1, posted.size());
		// The post carries ids, not labels: after picking Renault and Clio, marque is 2 and serie
		// is 211.
		assertEquals("2", posted.get(before).get("marque"));
		assertEquals("211", posted.get(before).get("serie"));

		// the same from the results of that search
		recherche.findViewById(R.id.buttonRechercheAnnonce).performClick();
		AffichageAnnonceActivity results = open(AffichageAnnonceActivity.class, started(recherche));
		// Resetting drops the dialog left by the first alert, so dialogText cannot match that old
		// success message.
		ShadowDialog.reset();
		results.findViewById(R.id.buttonCreerAlerte).performClick();
		await(() -> "L'alerte a bien été envoyée".equals(dialogText()));
		assertEquals(before + 2, service.received("alerte_insertion.php").size());
	}
}
