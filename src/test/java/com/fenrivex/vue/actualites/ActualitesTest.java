/*
 * Covers the news screens against the local web service. It follows the bottom-bar route from
 * MainActivity to ActualitesActivity and checks its paged list with a load-more row. It then
 * checks ActualiteDetailActivity's title, category, tags, HTML body and video link, and a photo
 * that opens FullScreenPhotosActivity. Pictures are awaited because they load in the background,
 * and showsPicture recognises a loaded one by its bitmap width.
 */
package com.fenrivex.vue.actualites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.affichageannonces.FullScreenPhotosActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class ActualitesTest extends AppTest {

	private static boolean showsPicture(ImageView image, int width) {
		Drawable d = image.getDrawable();
		// Only a bitmap of the expected width counts; any other drawable, or none, gives false
		// while loading goes on.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void bottomBarOpensTheNewsTwentyAPageWithTitleSummaryDateAndPicture() {
		// A plain intent without extras is enough here; MainActivity answers buttonActualites by
		// starting itself again with a code.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		main.findViewById(R.id.buttonActualites).performClick();
		// The second MainActivity receives that intent and, acting on its code, opens the news
		// list.
		MainActivity redirect = Robolectric.buildActivity(MainActivity.class, started(main)).setup().get();
		Intent toNews = started(redirect);
		assertEquals(ActualitesActivity.class.getName(), toNews.getComponent().getClassName());
		ActualitesActivity news = Robolectric.buildActivity(ActualitesActivity.class, toNews).setup().get();

		final ListView list = (ListView) news.findViewById(R.id.listViewActualites);
		// 21 rows: twenty news items plus a last row with id -1 that loads more. The wait also
		// needs the first row laid out and its picture loaded.
		await(() -> list.getAdapter().getCount() == 21 && list.getChildCount() > 0
				&& showsPicture((ImageView) list.getChildAt(0).findViewById(R.id.image), 64));
		View first = list.getChildAt(0);
		assertEquals("Salon de Genève : les nouveautés à retenir", text(first, R.id.titre));
		assertTrue(text(first, R.id.description).startsWith("Le Salon de Genève ouvre ses portes"));
		assertEquals("06/03/2015", text(first, R.id.date));
		assertEquals(-1L, list.getAdapter().getItemId(20));

		// A click on position 20 with id -1 and no view, as a tap on that last row would give.
		list.performItemClick(null, 20, -1L);
		// The next page brings the count to 25. All 25 ids are real, distinct and within 301 to
		// 325, so no load-more row remains.
		await(() -> list.getAdapter().getCount() == 25);
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < 25; i++) {
			ids.add(list.getAdapter().getItemId(i));
		}
		assertEquals(25, ids.size());
		assertTrue(ids.stream().allMatch(id -> id >= 301 && id <= 325));
	}

	/** The intent ActualitesActivity sends for a tapped news item. */
	private static ActualiteDetailActivity detail(long idActualite) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActualiteDetailActivity.class);
		intent.putExtra("idActualite", idActualite);
		return Robolectric.buildActivity(ActualiteDetailActivity.class, intent).setup().get();
	}

	@Test
	public void newsItemShowsItsContentAndVideoAndOpensItsPhotoFullScreen() {
		final ActualiteDetailActivity item = detail(301);
		final ImageView photo = (ImageView) item.findViewById(R.id.photo);
		await(() -> showsPicture(photo, 64));
		assertEquals("Salon de Genève : les nouveautés à retenir", text(item.findViewById(R.id.layoutTitre), R.id.texte));
		assertEquals("Salons", text(item.findViewById(R.id.layoutCategorie), R.id.lblListItemRight));
		assertEquals("Genève, Salon, Nouveautés", text(item.findViewById(R.id.layoutTags), R.id.lblListItemRight));
		// The body is loaded with loadDataWithBaseURL, and the shadow keeps the last call's data,
		// MIME type and encoding.
		ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) item.findViewById(R.id.contenu)).getLastLoadDataWithBaseURL();
		assertTrue(html.data.startsWith("<p>Le <b>Salon de Genève</b>"));
		assertEquals("text/html UTF-8", html.mimeType + " " + html.encoding);
		TextView video = (TextView) item.findViewById(R.id.layoutVideo).findViewById(R.id.lblListItemRight);
		assertEquals("Voir la vidéo", video.getText().toString());
		// The URL sits in a URLSpan on the label's text; the first span is the video link.
		URLSpan[] links = ((Spanned) video.getText()).getSpans(0, video.length(), URLSpan.class);
		assertEquals("https://www.youtube.com/watch?v=GnvSalon2015", links[0].getURL());

		photo.performClick();
		Intent fullScreen = started(item);
		assertEquals(FullScreenPhotosActivity.class.getName(), fullScreen.getComponent().getClassName());
		// position is the tapped photo's index in the "photos" list: 0 for the only photo.
		assertEquals(0, fullScreen.getIntExtra("position", -1));
		// The photo is served by the same local service; its URL is the base URL with
		// "/script/xml/" replaced by "/img/actu1.png".
		assertEquals(Arrays.asList(service.baseUrl().replace("/script/xml/", "/img/actu1.png")),
				fullScreen.getStringArrayListExtra("photos"));
		final FullScreenPhotosActivity full = Robolectric.buildActivity(FullScreenPhotosActivity.class, fullScreen).setup().get();
		await(() -> full.findViewById(R.id.imgDisplay) != null && showsPicture((ImageView) full.findViewById(R.id.imgDisplay), 64));

		// News item 302 has no video; its label is filled in after loading, so it is polled.
		final ActualiteDetailActivity noVideo = detail(302);
		final TextView video2 = (TextView) noVideo.findViewById(R.id.layoutVideo).findViewById(R.id.lblListItemRight);
		await(() -> video2.getText().toString().equals("Aucune vidéo"));
	}
}
