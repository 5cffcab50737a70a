/*
 * Covers the ad detail screen, mostly for ad 1003 served by the local web service. It checks the
 * header texts, the photo strip, and the expandable list of characteristics and seller. It also
 * checks favourites, full-screen photos with swiping, the call button and its statistic, and the
 * seller's page. detail opens the screen, and loaded waits until the list's adapter is set, which
 * the tests take as the sign that the ad has loaded. An unknown id checks the error dialog.
 */
package com.fenrivex.vue.affichageannonces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.local.MesFavoris;
import com.fenrivex.vue.annuairepro.AnnuaireProClientDetailActivity;
import com.fenrivex.vue.utils.AttributValeur;

public class DetailAnnonceTest extends AppTest {

	/** The detail of an ad, opened as the results list opens it. */
	private static AffichageDetailAnnonceActivity detail(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AffichageDetailAnnonceActivity.class);
		intent.putExtra("idAnnonce", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(AffichageDetailAnnonceActivity.class, intent).setup().get();
	}

	private static AffichageDetailAnnonceActivity loaded(long id) {
		AffichageDetailAnnonceActivity d = detail(id);
		ExpandableListView lv = (ExpandableListView) d.findViewById(R.id.expandableListViewAffichageDetailAnnonce);
		// Setup returns before the ad is shown, so the adapter is polled rather than read right
		// away.
		await(() -> lv.getExpandableListAdapter() != null);
		return d;
	}

	private static String text(AffichageDetailAnnonceActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static List<String> group(ExpandableListAdapter a, int g) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getChildrenCount(g); i++) {
			// Each child row holds an AttributValeur, joined here as "attribut=valeur", for
			// example "Kilometrage=87400".
			AttributValeur av = (AttributValeur) a.getChild(g, i);
			l.add(av.getAttribut() + "=" + av.getValeur());
		}
		return l;
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void detailShowsHeaderPhotosCharacteristicsAndSeller() {
		AffichageDetailAnnonceActivity d = loaded(1003);
		assertEquals("15500 €", text(d, R.id.prix));
		assertEquals("Peugeot 3008 Diesel", text(d, R.id.marqueSerieEnergie));
		assertEquals("Feline 2.0 HDi 163 BVA", text(d, R.id.finition));
		// Ad 1003 has three photos in the strip, the same three the full-screen pager shows.
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.layoutScrollAffichageDetailAnnonce)).getChildCount());
		ExpandableListAdapter a = ((ExpandableListView) d.findViewById(R.id.expandableListViewAffichageDetailAnnonce)).getExpandableListAdapter();
		assertEquals("Caractéristiques du véhicule", a.getGroup(0));
		System.out.println(group(a, 0));
		System.out.println(group(a, 1));
		// contains rather than equals, so the test depends neither on the order of the group's
		// rows nor on its other rows.
		assertTrue(group(a, 0).contains("Kilometrage=87400"));
		assertTrue(group(a, 0).contains("Boîte de vitesses=Automatique"));
		assertEquals("Vendeur", a.getGroup(1));
		assertTrue(group(a, 1).contains("Nom=Garage du Centre"));
		assertTrue(group(a, 1).contains("Téléphone=04 74 22 31 15"));
	}

	@Test
	public void unknownAdSaysItNoLongerExistsAndCloses() {
		// An id the service doesn't know.
		AffichageDetailAnnonceActivity d = detail(999999);
		// The dialog appears only after the failed load, so the test polls for it and for its OK
		// button.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
		assertEquals("Cette annonce n'existe plus", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void favouriteStarAsksThenAddsOrRemoves() {
		AffichageDetailAnnonceActivity d = loaded(1003);
		View star = d.findViewById(R.id.buttonSauvegarderAnnonce);
		// Each click asks first; only buttonGo changes the favourites, and the star's drawable
		// then follows the new state.
		star.performClick();
		assertEquals("Ajouter cette annonce aux favoris ?", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
		assertTrue(MesFavoris.isInFavori(d, 1003L));
		assertEquals(R.drawable.ic_star_full_red, shadowOf(star.getBackground()).getCreatedFromResId());

		star.performClick();
		assertEquals("Retirer cette annonce des favoris ?", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
		assertFalse(MesFavoris.isInFavori(d, 1003L));
		assertEquals(R.drawable.ic_star_empty_red, shadowOf(star.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tappedPhotoOpensFullScreenAndSwipes() {
		AffichageDetailAnnonceActivity d = loaded(1003);
		((LinearLayout) d.findViewById(R.id.layoutScrollAffichageDetailAnnonce)).getChildAt(1).performClick();
		Intent toPhotos = started(d);
		assertEquals(FullScreenPhotosActivity.class.getName(), toPhotos.getComponent().getClassName());
		FullScreenPhotosActivity photos = Robolectric.buildActivity(FullScreenPhotosActivity.class, toPhotos).setup().get();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		swipeLeft(pager);
		// One swipe to the left moves one page forward, from 1 to 2.
		assertEquals(2, pager.getCurrentItem());
	}

	/** Drags the pager from right to left, as a finger does. */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// Runs from 90% to 10% of the width at mid-height; for a 100-pixel-wide pager, x goes 90,
		// 82, 74 … 10.
		float y = v.getHeight() / 2f, from = v.getWidth() * 0.9f, to = v.getWidth() * 0.1f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 10 ms apart, then the up event at 110 ms, so the drag is quick and covers
			// most of the width.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
		// Lets the pager settle on its new page before the caller reads the current item.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callSellerAsksPostsTheStatisticAndCalls() {
		AffichageDetailAnnonceActivity d = loaded(1003);
		// The service is shared by every test in the JVM, so earlier posts are counted first and
		// only the new one is checked.
		int before = service.received("annonce_stats_tel.php").size();
		d.findViewById(R.id.buttonTel).performClick();
		assertEquals("Appeler le 04 74 22 31 15 ?", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
		Intent call = started(d);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes into the tel: URI exactly as displayed, spaces included.
		assertEquals("tel:04 74 22 31 15", call.getData().toString());
		// The statistic is posted in the background, so the test waits for exactly one more
		// request.
		await(() -> service.received("annonce_stats_tel.php").size() == before + 1);
		// Index before is the first request recorded after the click; its annonce parameter names
		// the ad.
		assertEquals("1003", service.received("annonce_stats_tel.php").get(before).get("annonce"));
	}

	@Test
	public void seeAllAdsOpensTheSellersPage() {
		AffichageDetailAnnonceActivity d = loaded(1003);
		ExpandableListView lv = (ExpandableListView) d.findViewById(R.id.expandableListViewAffichageDetailAnnonce);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// The seller group's last child is the row that holds the button.
		int last = a.getChildrenCount(1) - 1;
		// A new row built by the adapter with no view to reuse, so its button has the listener the
		// list would give it.
		View row = a.getChildView(1, last, true, null, lv);
		Button voir = (Button) row.findViewById(R.id.button);
		assertEquals("Voir toutes les annonces", voir.getText().toString());
		voir.performClick();
		Intent toPro = started(d);
		assertEquals(AnnuaireProClientDetailActivity.class.getName(), toPro.getComponent().getClassName());
		// 501 is the id of ad 1003's seller on the local service.
		assertEquals(501L, toPro.getLongExtra("idClient", -1));
	}
}
