/*
 * Drives the launcher path. SplashActivity, started from the package's launch intent, hands over
 * to SplashScreenAffichagePub, which after a delay opens MainActivity with the latest ads. Each
 * step is built by hand from the intent the previous activity queued, because Robolectric records
 * launches without running them. The tests also cover leaving the promo with back, starting with
 * no network, and tapping the promo's link. launchToPub, showsPicture and text are shared with
 * Start.
 */
package com.fenrivex.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.local.MonJeton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTest {

	private static Intent launchIntent() {
		Context context = RuntimeEnvironment.getApplication();
		// The same intent that a tap on the app's launcher icon sends.
		return context.getPackageManager().getLaunchIntentForPackage("com.fenrivex");
	}

	/** The launcher up to the promo screen, as the app hands over. */
	static SplashScreenAffichagePub launchToPub() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get();
		// peek leaves the intent in place, and started then takes it.
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent toPub = started(splash);
		assertEquals(SplashScreenAffichagePub.class.getName(), toPub.getComponent().getClassName());
		return Robolectric.buildActivity(SplashScreenAffichagePub.class, toPub).setup().get();
	}

	static boolean showsPicture(ImageView view) {
		Drawable d = view.getDrawable();
		// The no_image placeholder doesn't count, so this returns true only once a drawable from
		// another source has been set.
		return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.no_image;
	}

	@Test
	public void launcherReachesHomeScreenWithLatestAds() {
		SplashScreenAffichagePub pub = launchToPub();
		// The splash step must have stored a non-empty registration id before handing over.
		assertTrue(MonJeton.getRegistrationId(pub).length() > 0);
		assertNotNull(((ImageView) pub.findViewById(R.id.imgPub)).getDrawable());

		// Advances the looper clock 5 s past the promo's delay; await then waits for the
		// background loading and the next launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> shadowOf(pub).peekNextStartedActivity() != null);
		Intent toMain = started(pub);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		LinearLayout strip = (LinearLayout) main.findViewById(R.id.layoutScrollDernieresAnnonces);
		// Ten latest ads from the local web service, one row each.
		assertEquals(10, strip.getChildCount());
		LinearLayout clio = null;
		// The row is found by its price, not its position, so the order of the rows doesn't
		// matter.
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (text(strip.getChildAt(i), R.id.prix).equals("6200 €")) {
				clio = (LinearLayout) strip.getChildAt(i);
			}
		}
		assertEquals("Renault Clio", text(clio, R.id.marqueSerie));
		assertEquals("Authentique 1.2 75", text(clio, R.id.finition));
		assertEquals("2012", text(clio, R.id.annee));
		assertEquals("58200 Km", text(clio, R.id.kilometrage));
		ImageView photo = (ImageView) clio.findViewById(R.id.image);
		// The photo arrives after the row is built, so it is polled.
		await(() -> showsPicture(photo));
	}

	@Test
	public void backOnThePromoLeavesWithoutOpeningTheHomeScreen() throws InterruptedException {
		SplashScreenAffichagePub pub = launchToPub();
		pub.onBackPressed();
		// 6 s of looper time goes past the 5 s that opened the home screen in the test above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// 50 passes of 20 ms give about one second of real time for background tasks to post their
		// results and have them delivered, so a late launch would show up.
		for (int i = 0; i < 50; i++) { // the loading tasks end meanwhile
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(pub).getNextStartedActivity());
	}

	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void offlineLaunchSaysSoAndStops() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash must report it and start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text);
		assertTrue(text.getText().toString().contains("connexion Internet"));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void tappingThePromoOpensItsLinkThenTheHomeScreen() {
		SplashScreenAffichagePub pub = launchToPub();
		pub.findViewById(R.id.imgPub).performClick();
		Intent view = started(pub);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.vehicle-listings.example/vendre-sa-voiture", view.getDataString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Even past the delay, the home screen does not open while the link is open.
		assertNull(shadowOf(pub).getNextStartedActivity()); // not while the link is open
		// Delivers the link's result as cancelled, after which the promo goes on to the home
		// screen.
		shadowOf(pub).receiveResult(view, Activity.RESULT_CANCELED, null);
		await(() -> shadowOf(pub).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(pub).getComponent().getClassName());
	}
}
