/*
 * Checks the home screen's controls. home builds MainActivity with the extra and the flag that
 * SplashScreenAffichagePub uses; each test then clicks a view and reads the launch it queued.
 * Bottom-bar buttons don't open their screen directly. They restart MainActivity with a code in
 * EXTRA_NOM_INTENT, and the screen opens once MainActivity receives that intent as a new intent
 * and resumes.
 */
package com.fenrivex.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.vue.actualites.ActualitesActivity;
import com.fenrivex.vue.affichageannonces.AffichageDetailAnnonceActivity;
import com.fenrivex.vue.alertes.AlertesActivity;
import com.fenrivex.vue.annuairepro.AnnuaireProChoixDepartementActivity;
import com.fenrivex.vue.autotheque.AutothequeActivity;
import com.fenrivex.vue.autres.AutresActivity;
import com.fenrivex.vue.rechercheAnnonce.RechercheActivity;
import com.fenrivex.vue.vendre.VendreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	/** MainActivity as SplashScreenAffichagePub starts it. */
	private static ActivityController<MainActivity> home() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		i.putExtra("fromNotif", false);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(MainActivity.class, i).setup();
	}

	private static String startedClass(MainActivity main) {
		return started(main).getComponent().getClassName();
	}

	@Test
	public void tappingAnAdOpensItsDetail() {
		// The strip's ads come from the local web service; the row priced "6200 €" is the ad whose
		// id is 1030.
		MainActivity main = home().get();
		LinearLayout strip = (LinearLayout) main.findViewById(R.id.layoutScrollDernieresAnnonces);
		for (int i = 0; i < strip.getChildCount(); i++) {
			View item = strip.getChildAt(i);
			if (((TextView) item.findViewById(R.id.prix)).getText().toString().equals("6200 €")) {
				item.performClick();
			}
		}
		Intent detail = started(main);
		assertEquals(AffichageDetailAnnonceActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1030L, detail.getLongExtra("idAnnonce", -1));
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = home().get();
		// The first back only asks: buttonNogo closes the dialog and keeps the activity running.
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Quitter l'application ?", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		dialog.findViewById(R.id.buttonNogo).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void bottomBarAndHomeButtonsOpenTheirScreens() {
		// buttons[b] pairs with screens[b], and the code sent is 10 + b, so buttonAnnonces sends
		// 10 and buttonAutres sends 14.
		int[] buttons = { R.id.buttonAnnonces, R.id.buttonVendre, R.id.buttonAlertes, R.id.buttonActualites, R.id.buttonAutres };
		// null means the ads button keeps the home screen and opens nothing.
		Class<?>[] screens = { null, VendreActivity.class, AlertesActivity.class, ActualitesActivity.class, AutresActivity.class };
		for (int b = 0; b < buttons.length; b++) {
			// A fresh MainActivity for each button, so no launch from an earlier pass is left in
			// its queue.
			ActivityController<MainActivity> controller = home();
			MainActivity main = controller.get();
			main.findViewById(buttons[b]).performClick();
			Intent back = started(main);
			assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
			assertEquals(10 + b, back.getIntExtra(MainActivity.EXTRA_NOM_INTENT, -1));

			// Pause, then the new intent, then resume: the order in which an intent reaches an
			// activity that is already on top.
			controller.pause().newIntent(back).resume().postResume();
			if (screens[b] == null) {
				assertNull(started(main));
			} else {
				assertEquals(screens[b].getName(), startedClass(main));
			}
			// A resume without a new intent must not replay the request; otherwise coming back
			// from a screen would open it again.
			controller.pause().resume().postResume(); // back from that screen: the home screen stays
			assertNull(started(main));
		}

		MainActivity main = home().get();
		// These buttons open their screens directly, without the MainActivity round trip.
		main.findViewById(R.id.buttonRecherche).performClick();
		assertEquals(RechercheActivity.class.getName(), startedClass(main));
		main.findViewById(R.id.buttonAutotheque).performClick();
		assertEquals(AutothequeActivity.class.getName(), startedClass(main));
		main.findViewById(R.id.buttonAnnuairePro).performClick();
		assertEquals(AnnuaireProChoixDepartementActivity.class.getName(), startedClass(main));
	}
}
