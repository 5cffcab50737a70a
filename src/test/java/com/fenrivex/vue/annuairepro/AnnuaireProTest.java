/*
 * Covers the professional directory: choosing a departement from the home screen, the list of pros
 * it leads to, and a pro's detail screen with its contact buttons and ads. List screens load
 * twenty entries at a time and end with a "more" row of id -1 until everything is loaded. The
 * detail list places its ads between a header row and a footer row, so ad positions start at 1.
 * Sorting goes through a dialog and reloads the first page, and sortBy waits for that reload. Ids
 * and counts are checked against the test service's data.
 */
package com.fenrivex.vue.annuairepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.modele.concreteEntities.Client;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.affichageannonces.AffichageDetailAnnonceActivity;
import com.fenrivex.vue.affichageannonces.SendEmailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.ToLongFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AnnuaireProTest extends AppTest {

	/** The intent AnnuaireProActivity sends for a tapped pro. */
	private static Intent proIntent(long idClient) {
		// Built by hand so detail tests can open a pro without going through the list.
		return new Intent(RuntimeEnvironment.getApplication(), AnnuaireProClientDetailActivity.class).putExtra("idClient", idClient);
	}

	private static void click(ListView list, int position) {
		// Passes the adapter's id for the position, because the list screens tell the "more" row
		// apart by its id.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	/**
	 * from skips leading rows, such as the detail list's header at position 0.
	 */
	private static List<Long> ids(Adapter adapter, int from) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = from; i < adapter.getCount(); i++) {
			ids.add(adapter.getItemId(i));
		}
		return ids;
	}

	private static AnnuaireProActivity proList(AnnuaireProChoixDepartementActivity choix, String label) {
		ListView deps = (ListView) choix.findViewById(R.id.listViewAnnuaireProChoixDepartement);
		// The search starts at position 1, so position 0 is never matched; if the label is
		// missing, the loop runs off the end and throws.
		int position = 1;
		while (!deps.getItemAtPosition(position).toString().equals(label)) {
			position++;
		}
		click(deps, position);
		return Robolectric.buildActivity(AnnuaireProActivity.class, started(choix)).setup().get();
	}

	@Test
	public void directoryListsTheProsOfADepartementOrAllTwentyAPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		main.findViewById(R.id.buttonAnnuairePro).performClick();
		AnnuaireProChoixDepartementActivity choix = Robolectric.buildActivity(AnnuaireProChoixDepartementActivity.class,
				started(main)).setup().get();

		final AnnuaireProActivity ain = proList(choix, "01 - Ain");
		final ListView ainList = (ListView) ain.findViewById(R.id.listViewAnnuairePro);
		await(() -> ainList.getAdapter().getCount() == 4);
		// Compared as sets, so the order in which the service returns pros does not matter.
		assertEquals(new TreeSet<Long>(Arrays.asList(501L, 502L, 522L, 523L)), new TreeSet<Long>(ids(ainList.getAdapter(), 0)));
		assertEquals("Garage du Centre", ((Client) ainList.getAdapter().getItem(ids(ainList.getAdapter(), 0).indexOf(501L))).getNom());

		AnnuaireProActivity all = proList(choix, " - Tous departements");
		final ListView list = (ListView) all.findViewById(R.id.listViewAnnuairePro);
		await(() -> list.getAdapter().getCount() == 21);
		// All departements together give more than 20 pros, so the first page ends with the "more"
		// row at index 20; after the click, the list holds all 25 and no "more" row.
		assertEquals(-1L, list.getAdapter().getItemId(20));
		click(list, 20);
		await(() -> list.getAdapter().getCount() == 25);
		List<Long> allIds = ids(list.getAdapter(), 0);
		assertEquals(25, new TreeSet<Long>(allIds).size());
		// Every id must fall within the service's range of pros, 501 to 525.
		assertTrue(allIds.stream().allMatch(id -> id >= 501 && id <= 525));
	}

	@Test
	public void proShowsItsDetailsAndItsAdsSortedOrNotAndOpensAnAd() {
		final AnnuaireProClientDetailActivity pro = Robolectric.buildActivity(AnnuaireProClientDetailActivity.class,
				proIntent(501)).setup().get();
		final ListView list = (ListView) pro.findViewById(R.id.listeAnnoncesClient);
		// header + 7 ads + footer, no "more" row under a full page of 20
		await(() -> list.getAdapter().getCount() == 9);
		View nom = pro.findViewById(R.id.nom);
		assertEquals("Garage du Centre", ((TextView) nom.findViewById(R.id.texte)).getText().toString());
		assertEquals("12 avenue Alsace-Lorraine\n01000 Bourg-en-Bresse", ((TextView) nom.findViewById(R.id.texte2)).getText().toString());
		assertEquals("Agent Peugeot", ((TextView) pro.findViewById(R.id.distributeur).findViewById(R.id.lblListItemRight)).getText().toString());
		final ImageView logo = (ImageView) nom.findViewById(R.id.image);
		// The logo loads asynchronously, so the test waits until the image holds a bitmap 48
		// pixels wide.
		await(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 48);
		// Saved so the "no sort" choice can later be checked to restore this order after three
		// sorts.
		final List<Long> standInOrder = ids(list.getAdapter(), 1).subList(0, 7);
		assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1004L, 1005L, 1006L, 1007L), standInOrder);

		sortBy(pro, list, R.id.layoutTriPrix, R.id.buttonCroissant);
		assertSorted(list, a -> Long.parseLong(a.getPrix()), 1);
		sortBy(pro, list, R.id.layoutTriKm, R.id.buttonDecroissant);
		// Negating the mileage turns the descending check into the ascending comparison that
		// assertSorted makes.
		assertSorted(list, a -> -a.getKilometrage(), 1);
		sortBy(pro, list, R.id.layoutTriAnnee, R.id.buttonCroissant);
		assertSorted(list, a -> Long.parseLong(a.getAnnee()), 1);
		sortBy(pro, list, 0, R.id.buttonAucunFiltre);
		assertEquals(standInOrder, ids(list.getAdapter(), 1).subList(0, 7));

		// Because of the header row, position 3 is the third ad, which is id 1003 in the saved
		// order.
		click(list, 3);
		Intent toAd = started(pro);
		assertEquals(AffichageDetailAnnonceActivity.class.getName(), toAd.getComponent().getClassName());
		assertEquals(1003L, toAd.getLongExtra("idAnnonce", -1));
	}

	@Test
	public void proAdsComeTwentyAPage() {
		final AnnuaireProClientDetailActivity pro = Robolectric.buildActivity(AnnuaireProClientDetailActivity.class,
				proIntent(514)).setup().get();
		final ListView list = (ListView) pro.findViewById(R.id.listeAnnoncesClient);
		// header + 20 ads + the "more" row + footer, then header + the pro's 22 ads + footer
		await(() -> list.getAdapter().getCount() == 23);
		// On a page of 20 ads after the header, index 21 is the "more" row.
		assertEquals(-1L, list.getAdapter().getItemId(21));
		click(list, 21);
		await(() -> list.getAdapter().getItemId(21) != -1);
		// 24 rows is the header, the 22 ads and the footer; the "more" row is gone once every ad
		// is loaded.
		assertEquals(24, list.getAdapter().getCount());
		// The 22 ids are distinct, so the second page does not repeat the first.
		assertEquals(22, new TreeSet<Long>(ids(list.getAdapter(), 1).subList(0, 22)).size());
	}

	/** Taps "Trier", then the given button of the sort dialog (in the given block, or 0 for the dialog itself), and waits for the reload. */
	private static void sortBy(AnnuaireProClientDetailActivity pro, final ListView list, int block, int button) {
		// The sort button sits inside the separator view; a block of 0 uses the dialog's content
		// root for buttons outside any block.
		pro.findViewById(R.id.separator).findViewById(R.id.button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View holder = block == 0 ? dialog.findViewById(android.R.id.content) : dialog.findViewById(block);
		holder.findViewById(button).performClick();
		await(() -> list.getAdapter().getCount() == 9);
	}

	/**
	 * Reads the 7 ads starting at from, maps each through key, and compares the result with a copy
	 * sorted in natural Long order. The final assert rejects a list of equal keys, which would
	 * pass the sort check trivially.
	 */
	private static void assertSorted(ListView list, ToLongFunction<Annonce> key, int from) {
		List<Long> keys = new ArrayList<Long>();
		for (int i = from; i < from + 7; i++) {
			keys.add(key.applyAsLong((Annonce) list.getAdapter().getItem(i)));
		}
		List<Long> sorted = new ArrayList<Long>(keys);
		sorted.sort(null);
		assertEquals(sorted, keys);
		assertNotEquals(keys.get(0), keys.get(6));
	}

	@Test
	public void proCanBeCalledOrMailedAfterConfirmation() {
		final AnnuaireProClientDetailActivity pro = Robolectric.buildActivity(AnnuaireProClientDetailActivity.class,
				proIntent(501)).setup().get();
		final TextView nom = (TextView) pro.findViewById(R.id.nom).findViewById(R.id.texte);
		await(() -> "Garage du Centre".contentEquals(nom.getText()));

		pro.findViewById(R.id.buttonTel).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("Appeler le 04 74 22 31 15 ?", ((TextView) call.findViewById(R.id.text)).getText().toString());
		call.findViewById(R.id.buttonGo).performClick();
		// Only the Go button starts an ACTION_CALL intent; its tel: URI is built from the number
		// as displayed, spaces included.
		Intent callIntent = started(pro);
		assertEquals(Intent.ACTION_CALL, callIntent.getAction());
		assertEquals(Uri.parse("tel:04 74 22 31 15"), callIntent.getData());

		pro.findViewById(R.id.buttonEmail).performClick();
		Dialog mail = ShadowDialog.getLatestDialog();
		assertEquals("Ecrire un email à Garage du Centre ?", ((TextView) mail.findViewById(R.id.text)).getText().toString());
		mail.findViewById(R.id.buttonGo).performClick();
		Intent toMail = started(pro);
		assertEquals(SendEmailActivity.class.getName(), toMail.getComponent().getClassName());
		// The mail button opens the mail screen in client mode with the pro's id, the same extras
		// that SendEmailTest uses to start it for a pro.
		assertEquals("typeEmailClient", toMail.getStringExtra("typeEmail"));
		assertEquals(501L, toMail.getLongExtra("idClient", -1));
	}
}
