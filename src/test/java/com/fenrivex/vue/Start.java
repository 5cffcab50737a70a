/*
 * Runs the app from its launcher intent to the home screen and prints one line per latest ad. It
 * waits for every row's photo, then renders the window into a 480×800 PNG. It reuses LaunchTest's
 * launchToPub, showsPicture and text, so it follows the same path the launcher test asserts.
 */
package com.fenrivex.vue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrivex.AppTest;
import com.fenrivex.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app from its launcher intent to the home screen, against the stand-in
 * service. It prints the latest ads the home screen shows and saves a picture of it in
 * target/home.png. Not part of the test run (its name is not a test's): mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		SplashScreenAffichagePub pub = LaunchTest.launchToPub();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> shadowOf(pub).peekNextStartedActivity() != null);
		Intent toMain = started(pub);
		// visible() shows the window as on a device before the screen is drawn below.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().visible().get();

		LinearLayout strip = (LinearLayout) main.findViewById(R.id.layoutScrollDernieresAnnonces);
		System.out.println("Home screen: latest ads");
		for (int i = 0; i < strip.getChildCount(); i++) {
			View row = strip.getChildAt(i);
			System.out.println("  " + LaunchTest.text(row, R.id.prix) + " | " + LaunchTest.text(row, R.id.marqueSerie) + " | "
					+ LaunchTest.text(row, R.id.finition) + " | " + LaunchTest.text(row, R.id.annee) + " | " + LaunchTest.text(row, R.id.kilometrage));
			ImageView photo = (ImageView) row.findViewById(R.id.image);
			// Each row is awaited so the picture shows the loaded photos and not the no_image
			// placeholder.
			await(() -> LaunchTest.showsPicture(photo));
		}

		View screen = main.getWindow().getDecorView();
		// Measured and laid out by hand at exactly 480 by 800, so the view tree has the same size
		// as the bitmap it is drawn into.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Under the NATIVE graphics mode set on the class, the canvas draws real pixels into the
		// bitmap.
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, which is the project directory when Maven
		// runs the tests.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the home screen: target/home.png");
	}
}
