package com.fenrivex.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.modele.local.MonJeton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void launcherReachesHomeScreenWithLatestAds() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.fenrivex");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent toPub = started(splash);
		assertEquals(SplashScreenAffichagePub.class.getName(), toPub.getComponent().getClassName());
		assertTrue(MonJeton.getRegistrationId(context).length() > 0);

		SplashScreenAffichagePub pub = Robolectric.buildActivity(SplashScreenAffichagePub.class, toPub).setup().get();
		assertNotNull(((ImageView) pub.findViewById(R.id.imgPub)).getDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> shadowOf(pub).peekNextStartedActivity() != null);
		Intent toMain = started(pub);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		LinearLayout strip = (LinearLayout) main.findViewById(R.id.layoutScrollDernieresAnnonces);
		assertTrue(strip.getChildCount() > 1);
		View first = strip.getChildAt(0);
		System.out.println(((TextView) first.findViewById(R.id.prix)).getText() + " " + ((TextView) first.findViewById(R.id.marqueSerie)).getText());
	}
}
