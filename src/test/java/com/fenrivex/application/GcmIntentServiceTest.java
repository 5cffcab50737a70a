/*
 * Exercises a push message. push sends the broadcast the system would deliver and runs the main
 * looper, so the receiver starts GcmIntentService. It then runs that service's onHandleIntent on
 * the test thread and returns the notification posted under NOTIFICATION_ID. The "annonces" extra
 * is a JSON array of ad ids written as strings, read back through MesAnnoncesAlertes, and
 * "message" becomes the notification text. The last test follows the notification's tap through
 * SplashActivity and SplashScreenAffichagePub to MainActivity, which must open MesAlertesActivity.
 */
package com.fenrivex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenrivex.AppTest;
import com.fenrivex.modele.local.MesAnnoncesAlertes;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.SplashActivity;
import com.fenrivex.vue.SplashScreenAffichagePub;
import com.fenrivex.vue.autres.MesAlertesActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class GcmIntentServiceTest extends AppTest {

	@Test
	public void pushStoresTheAdsAndPostsTheNotification() {
		// "1003" appears twice, yet the stored set holds it once, and the string ids come back as
		// longs.
		Notification notification = push("[\"1003\",\"1005\",\"1003\"]", "2 nouvelles annonces");

		assertEquals(new HashSet<Long>(Arrays.asList(1003L, 1005L)),
				MesAnnoncesAlertes.loadMesAnnoncesAlertes(RuntimeEnvironment.getApplication()));
		assertEquals("2 nouvelles annonces", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void malformedAdsAreLoggedAndTheNotificationStillComes() {
		// The array is not closed, so parsing fails: nothing is stored and a line is logged under
		// GcmIntentService.TAG, but the notification is still posted.
		Notification notification = push("[1003", "Nouvelle annonce");

		assertTrue(MesAnnoncesAlertes.loadMesAnnoncesAlertes(RuntimeEnvironment.getApplication()).isEmpty());
		assertTrue(ShadowLog.getLogsForTag(GcmIntentService.TAG).stream()
				.anyMatch(l -> l.msg.equals("Impossible de parser le JSON recu de la notif")));
		assertEquals("Nouvelle annonce", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void tappingTheNotificationOpensMyAlerts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		push("[\"1005\"]", "Nouvelle annonce").contentIntent.send();
		Intent toSplash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
		// The tap marks the launch with fromNotif set to true, which a launcher start does not
		// carry.
		assertTrue(toSplash.getBooleanExtra("fromNotif", false));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		SplashScreenAffichagePub pub = Robolectric.buildActivity(SplashScreenAffichagePub.class, started(splash)).setup().get();
		// Advances the main looper's clock 5 s so the promo screen's delayed step runs; await then
		// covers the remaining background loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> shadowOf(pub).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started(pub)).setup().get();

		assertEquals(MesAlertesActivity.class.getName(), started(main).getComponent().getClassName());
	}

	/** Delivers a push as the system does: broadcast to the receiver, then the service it starts. */
	private static Notification push(String annonces, String message) {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		gcm.addCategory("com.fenrivex");
		gcm.putExtra("from", "YOUR_GCM_SENDER_ID");
		gcm.putExtra("annonces", annonces);
		gcm.putExtra("message", message);
		app.sendBroadcast(gcm);
		// Idling delivers the broadcast, so the receiver has already queued the service start that
		// is read next.
		shadowOf(Looper.getMainLooper()).idle();

		Intent work = shadowOf(app).getNextStartedService();
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, work).create().get();
		// Called directly, so the work runs synchronously on the test thread rather than on the
		// IntentService's worker thread.
		service.onHandleIntent(work);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null if nothing was posted under this id, and callers then fail at their first
		// use of the notification.
		return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
	}
}
