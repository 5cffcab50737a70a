/*
 * Drives the ad results screen as a user would: an empty search is started from the search screen,
 * and the intent that search starts opens the results activity. The test checks that results come
 * twenty at a time followed by a "more" row. Tapping that row adds the next page. Each sort choice
 * in the sort dialog reloads the first page in order of price, mileage or year.
 */
package com.fenrivex.vue.affichageannonces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.vue.rechercheAnnonce.RechercheActivity;

public class ResultatsTest extends AppTest {

	/** The results of an empty search, as the search screen opens them. */
	private static AffichageAnnonceActivity results() {
		Intent toRecherche = new Intent(RuntimeEnvironment.getApplication(), RechercheActivity.class);
		RechercheActivity recherche = Robolectric.buildActivity(RechercheActivity.class, toRecherche).setup().get();
		recherche.findViewById(R.id.buttonRechercheAnnonce).performClick();
		Intent toResults = started(recherche);
		return Robolectric.buildActivity(AffichageAnnonceActivity.class, toResults).setup().get();
	}

	/**
	 * Casts every adapter item to Annonce, so callers read only indexes 0 to 19 and never reach
	 * the "more" row at index 20.
	 */
	private static List<Annonce> rows(ListView lv) {
		List<Annonce> l = new ArrayList<Annonce>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			l.add((Annonce) lv.getAdapter().getItem(i));
		}
		return l;
	}

	/**
	 * Opens the sort dialog with the screen's right button, then clicks the direction button
	 * inside the given block, because every block reuses the same ascending and descending button
	 * ids.
	 */
	private static void sort(AffichageAnnonceActivity results, int block, int button) {
		results.findViewById(R.id.activity_right_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((LinearLayout) d.findViewById(block)).findViewById(button).performClick();
	}

	@Test
	public void resultsPageBy20AndSort() {
		AffichageAnnonceActivity results = results();
		ListView lv = (ListView) results.findViewById(R.id.listViewAffichageAnnonce);
		// 21 rows is a full page of 20 ads plus the "more" row, whose item id is -1.
		await(() -> lv.getAdapter().getCount() == 21);
		Adapter a = lv.getAdapter();
		assertEquals(-1, a.getItemId(20));
		lv.performItemClick(null, 20, a.getItemId(20));
		// the next page takes the place of the "more" row
		await(() -> a.getCount() > 21 && a.getItemId(20) != -1);

		sort(results, R.id.layoutTriPrix, R.id.buttonCroissant);
		// A sort resets the list to its first page, so the count falls back from two loaded pages
		// to 21.
		await(() -> a.getCount() == 21);
		for (int i = 1; i < 20; i++) {
			// Prices are strings, so they are compared as integers; compared as text, "9000" would
			// come after "15500".
			assertTrue(Integer.parseInt(rows(lv).get(i - 1).getPrix()) <= Integer.parseInt(rows(lv).get(i).getPrix()));
		}
		sort(results, R.id.layoutTriKm, R.id.buttonDecroissant);
		await(() -> a.getCount() == 21);
		for (int i = 1; i < 20; i++) {
			assertTrue(rows(lv).get(i - 1).getKilometrage() >= rows(lv).get(i).getKilometrage());
		}
		sort(results, R.id.layoutTriAnnee, R.id.buttonCroissant);
		await(() -> a.getCount() == 21);
		for (int i = 1; i < 20; i++) {
			assertTrue(rows(lv).get(i - 1).getAnnee().compareTo(rows(lv).get(i).getAnnee()) <= 0);
		}
	}
}
