/*
 * Covers the "other" tab and the screens it opens: saved alerts with the ads pushed for them,
 * favourites, and credits. Each screen's state is set up before it is built, through the app's own
 * stores: shared preferences hold the registration id, MesFavoris and MesAnnoncesAlertes hold ids,
 * and ModelXML posts alerts to the test service. Two helpers let a background thread hold the
 * activity's monitor while the screen resumes. They show that a resume does not block on a load in
 * progress. They also show that the lists keep their old content until the new result runs on the
 * main looper. The last check is that the dialog shown while a load waits closes when the screen
 * is destroyed.
 */
package com.fenrivex.vue.autres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Alerte;
import com.fenrivex.modele.local.MesAnnoncesAlertes;
import com.fenrivex.modele.local.MesFavoris;
import com.fenrivex.modele.local.MonJeton;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.affichageannonces.AffichageDetailAnnonceActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AutresTest extends AppTest {

	/**
	 * Used by the helpers and tests that read and write the app's preferences and stores.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void myAlertsListsTheAlertsAndPushedAdsAndDeletesAnAlert() {
		String jeton = setJeton("jeton-mes-alertes");
		postAlerte(jeton, "2", "211");
		postAlerte(jeton, "1", "203");
		// Ids of ads pushed for alerts; the screen fetches each one and lists it under the alerts.
		MesAnnoncesAlertes.saveMesAnnoncesAlertes(app, new HashSet<Long>(Arrays.asList(1003L, 1005L)));
		MesAlertesActivity mesAlertes = Robolectric.buildActivity(MesAlertesActivity.class,
				new Intent(app, MesAlertesActivity.class)).setup().get();
		ListView alertes = (ListView) mesAlertes.findViewById(R.id.listViewMesAlertes);
		ListView annonces = (ListView) mesAlertes.findViewById(R.id.listViewMesAlertesAnnonces);
		// The two lists load separately, so the test waits for both counts.
		await(() -> alertes.getAdapter().getCount() == 2 && annonces.getAdapter().getCount() == 2);
		assertEquals(new HashSet<String>(Arrays.asList("Renault Clio", "Peugeot 3008")),
				new HashSet<String>(Arrays.asList(rowText(alertes, 0), rowText(alertes, 1))));
		assertEquals(new HashSet<String>(Arrays.asList("Renault Clio", "Peugeot 3008")),
				new HashSet<String>(Arrays.asList(rowText(annonces, 0), rowText(annonces, 1))));

		Alerte deleted = (Alerte) alertes.getAdapter().getItem(0);
		// The delete button is clicked on a freshly rendered view of row 0, and the deletion asks
		// for confirmation first.
		alertes.getAdapter().getView(0, null, alertes).findViewById(R.id.buttonDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
		await(() -> alertes.getAdapter().getCount() == 1);

		List<Map<String, String>> deletions = service.received("alerte_suppression.php");
		// The last deletion posted must carry the id of the alert that was at position 0.
		assertEquals(deleted.getIdAlerte(), deletions.get(deletions.size() - 1).get("alerte"));
		List<Alerte> left = ModelXML.getInstance().getListeAlertes(jeton);
		assertEquals(1, left.size());
		// The remaining row must match the one alert the service still holds for this jeton.
		assertEquals(left.get(0).getIdAlerte(), ((Alerte) alertes.getAdapter().getItem(0)).getIdAlerte());
	}

	@Test
	public void myAlertsReloadWithoutWaitingAndChangeTheirListsOnTheScreensThread() throws InterruptedException {
		String jeton = setJeton("jeton-mes-alertes-reload");
		postAlerte(jeton, "2", "211");
		MesAnnoncesAlertes.saveMesAnnoncesAlertes(app, new HashSet<Long>(Arrays.asList(1003L)));
		ActivityController<MesAlertesActivity> controller = Robolectric.buildActivity(MesAlertesActivity.class,
				new Intent(app, MesAlertesActivity.class)).setup();
		ListView alertes = (ListView) controller.get().findViewById(R.id.listViewMesAlertes);
		ListView annonces = (ListView) controller.get().findViewById(R.id.listViewMesAlertesAnnonces);
		await(() -> alertes.getAdapter().getCount() == 1 && annonces.getAdapter().getCount() == 1);

		postAlerte(jeton, "1", "203");
		MesAnnoncesAlertes.saveMesAnnoncesAlertes(app, new HashSet<Long>(Arrays.asList(1005L)));
		// The new data is stored first; then the screen resumes while a background thread holds
		// its monitor.
		reloadWhileALoadHoldsTheLock(controller);
		// Right after the resume, the lists still show the previous load; they change only when
		// the new result runs on the main looper.
		assertEquals(1, alertes.getAdapter().getCount());
		assertEquals("Peugeot 3008", rowText(annonces, 0));
		await(() -> alertes.getAdapter().getCount() == 2 && "Renault Clio".equals(rowText(annonces, 0)));
		// Only 1005 was saved this time, so the new ad list replaces the old one rather than
		// adding to it.
		assertEquals(1, annonces.getAdapter().getCount());
	}

	@Test
	public void myFavouritesReloadWithoutWaitingAndCloseTheirDialogWhenTheScreenCloses() throws InterruptedException {
		MesFavoris.setUnsetFavori(app, 1001L);
		ActivityController<MesFavorisActivity> controller = Robolectric.buildActivity(MesFavorisActivity.class,
				new Intent(app, MesFavorisActivity.class)).setup();
		ListView liste = (ListView) controller.get().findViewById(R.id.listViewMesFavoris);
		await(() -> liste.getAdapter().getCount() == 1);

		MesFavoris.setUnsetFavori(app, 1002L);
		reloadWhileALoadHoldsTheLock(controller);
		assertEquals(1, liste.getAdapter().getCount());
		await(() -> liste.getAdapter().getCount() == 2);

		MesFavoris.setUnsetFavori(app, 1004L);
		// The lock is held without the reload helper, so the load is still blocked when the screen
		// closes.
		CountDownLatch busy = holdLock(controller.get());
		controller.pause().resume();
		// While the load waits for the lock, a dialog is showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop().destroy();
		busy.countDown();
		// Once the screen is destroyed and the lock released, that dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void autresTabCountsFavouritesAndAlertsAndOpensItsScreens() {
		String jeton = setJeton("jeton-autres");
		postAlerte(jeton, "2", "212");
		MesFavoris.setUnsetFavori(app, 1003L);
		MesFavoris.setUnsetFavori(app, 1005L);
		AutresActivity autres = Robolectric.buildActivity(AutresActivity.class, tab(R.id.buttonAutres)).setup().get();
		TextView pastilleAlertes = (TextView) autres.findViewById(R.id.pastilleMesAlertes);
		// The alert badge fills only after its count is fetched, so the test waits for it; the
		// favourites badge is read straight away.
		await(() -> "1".equals(pastilleAlertes.getText().toString()));
		assertEquals("2", ((TextView) autres.findViewById(R.id.pastilleMesFavoris)).getText().toString());

		autres.findViewById(R.id.buttonMesFavoris).performClick();
		assertEquals(MesFavorisActivity.class.getName(), started(autres).getComponent().getClassName());
		autres.findViewById(R.id.buttonMesAlertes).performClick();
		assertEquals(MesAlertesActivity.class.getName(), started(autres).getComponent().getClassName());
		autres.findViewById(R.id.buttonCredit).performClick();
		assertEquals(CreditsActivity.class.getName(), started(autres).getComponent().getClassName());
	}

	@Test
	public void myFavouritesShowsEachAdDropsUnknownOnesAndOpensTheDetail() {
		MesFavoris.setUnsetFavori(app, 1003L);
		// This id has no ad in the service, so loading the list removes it from the stored
		// favourites as well as from the screen.
		MesFavoris.setUnsetFavori(app, 99999L);
		MesFavorisActivity favoris = Robolectric.buildActivity(MesFavorisActivity.class,
				new Intent(app, MesFavorisActivity.class)).setup().get();
		ListView liste = (ListView) favoris.findViewById(R.id.listViewMesFavoris);
		await(() -> liste.getAdapter().getCount() == 1 && !MesFavoris.isInFavori(app, 99999L));

		assertEquals("Peugeot 3008", rowText(liste, 0));
		assertEquals(Collections.singleton(1003L), MesFavoris.loadMesFavoris(app));
		shadowOf(liste).performItemClick(0);
		Intent detail = started(favoris);
		assertEquals(AffichageDetailAnnonceActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1003L, detail.getLongExtra("idAnnonce", -1));
	}

	@Test
	public void creditsShowTheAppVersion() {
		CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class,
				new Intent(app, CreditsActivity.class)).setup().get();

		TextView version = (TextView) credits.findViewById(R.id.listRowCreditVersion).findViewById(R.id.texte);
		assertEquals("Annonces automobile (version 1.0)", version.getText().toString());
	}

	/** Stores a registration id as the app's start does, and returns it. */
	private String setJeton(String jeton) {
		app.getSharedPreferences("ANNONCE_AUTO", Context.MODE_PRIVATE)
				.edit().putString(MonJeton.PROPERTY_REG_ID, jeton).commit();
		return jeton;
	}

	/** Posts an alert on brand and model only, as the alert form does. */
	private static void postAlerte(String jeton, String marque, String serie) {
		HashMap<String, String> alerte = new HashMap<String, String>();
		alerte.put("marque", marque);
		alerte.put("serie", serie);
		// Any answer other than "1" makes the setup fail at once.
		assertEquals("1", ModelXML.getInstance().postInsertionAlerte(alerte, jeton));
	}

	/** Clicks a bottom-bar button on the home screen and returns the intent the app goes on with. */
	private Intent tab(int button) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		main.findViewById(button).performClick();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, started(main)).setup().get();
		return started(again);
	}

	/**
	 * Resumes the screen while another thread holds the screen's lock, as a load busy on the network
	 * does: the resume must not wait for it. Returns once the new load's result waits on the main looper.
	 */
	private static void reloadWhileALoadHoldsTheLock(ActivityController<?> controller) throws InterruptedException {
		CountDownLatch busy = holdLock(controller.get());
		// The resume is timed: anything under one second counts as not waiting, while the held
		// lock lasts up to 3 seconds.
		long start = System.currentTimeMillis();
		controller.pause().resume();
		long waited = System.currentTimeMillis() - start;
		busy.countDown();
		assertTrue("the screen waited " + waited + " ms for the lock", waited < 1000);
		long end = System.currentTimeMillis() + 15000;
		// Then polls every 10 ms, for up to 15 seconds, until the main looper has a queued task,
		// which is the moment the background load posts its result.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	/** Holds the lock from another thread until the returned latch is counted down (3 s at most). */
	private static CountDownLatch holdLock(Object lock) throws InterruptedException {
		// held tells the caller that the lock is taken; release ends the hold.
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (lock) {
				held.countDown();
				try {
					// The timed wait caps the hold at 3 seconds, so a failing test cannot leave
					// the thread holding the monitor.
					release.await(3, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and lets the synchronized block exit, which
					// releases the monitor.
					Thread.currentThread().interrupt();
				}
			}
		}).start();
		// Blocks until the thread owns the monitor, so the caller's next step really runs against
		// a held lock.
		held.await();
		return release;
	}

	private static String rowText(ListView list, int position) {
		// Renders the row afresh and reads its brand-and-model text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.marqueSerie)).getText().toString();
	}
}
