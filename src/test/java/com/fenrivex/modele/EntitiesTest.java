/*
 * Checks the model classes inside the app's context. Client is built from the separator-joined
 * name=value pairs that ModelXML produces. Marque and Requete are carried through an Intent's
 * Parcel. Requete's query string, equality and alert map are tested, and ModelXML's connection
 * test runs against the local web service while it is stopped and after it is restarted.
 */
package com.fenrivex.modele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenrivex.AppTest;
import com.fenrivex.modele.concreteEntities.Client;
import com.fenrivex.modele.concreteEntities.Marque;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import standin.WebServiceStandIn;

public class EntitiesTest extends AppTest {

	/**
	 * Joins the pairs in every Client string below.
	 */
	private static final String SEP = "SPLIT_CHAR1_SPLIT_CHAR2";

	@Test
	public void clientReadsThePairsModelXmlBuilds() {
		// As getClientByTagName builds it from indented XML: leading separator, "#text=" pieces,
		// an empty element and a value holding '='.
		Client client = new Client(SEP + "#text=" + SEP + "id=7" + SEP + "#text=" + SEP + "nom=Garage A=B"
				+ SEP + "tel1=0102030405" + SEP + "tel2=" + SEP + "departement_num=01");
		// Each piece splits at its first '=' only, so "nom=Garage A=B" keeps "Garage A=B". The
		// "#text=" pieces add nothing, "tel2=" gives an empty string, and ville, which is absent,
		// stays null.
		assertEquals(7, client.getIdClient());
		assertEquals("Garage A=B", client.getNom());
		assertEquals("0102030405", client.getTel1());
		assertEquals("", client.getTel2());
		assertEquals("01", client.getDepartement_num());
		assertNull(client.getVille());

		// An empty id leaves the id at 0 rather than failing.
		assertEquals(0, new Client(SEP + "id=" + SEP + "nom=X").getIdClient());
	}

	@Test
	public void marqueAndRequeteSurviveAnIntent() {
		Requete requete = new Requete();
		requete.put("marque", "2", "Renault");
		Intent intent = new Intent().putExtra("marque", new Marque(2, "Renault")).putExtra("requete", requete);
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel so the Intent is read back from its first byte.
		parcel.setDataPosition(0);
		Intent back = Intent.CREATOR.createFromParcel(parcel);
		// Extras are unmarshalled with this loader, which can find the app's Parcelable classes.
		back.setExtrasClassLoader(Marque.class.getClassLoader());

		Marque marque = back.getParcelableExtra("marque");
		assertEquals(2, marque.getId());
		assertEquals("Renault", marque.getNom());
		Requete r = back.getParcelableExtra("requete");
		assertEquals("2", r.get("marque"));
		assertEquals("Renault", r.getDisplay("marque"));
	}

	@Test
	public void requeteParametersEqualityAndAlertMap() {
		Requete requete = new Requete();
		requete.put("marque", "2", "Renault");
		requete.put("prix_max", "9000");
		requete.put("annee_min", "2010");
		String parameters = requete.getParameters();
		// Every pair is prefixed with '&', so a string of three such pairs splits into an empty
		// first piece plus the three pairs: 4 - 1 = 3.
		assertEquals(3, parameters.split("&").length - 1);
		assertEquals(true, parameters.contains("&marque=2"));

		Requete narrower = new Requete();
		narrower.put("marque", "2");
		assertEquals(requete, narrower); // keys on one side only are ignored
		narrower.put("prix_max", "5000");
		assertEquals(false, requete.equals(narrower));

		// The alert map renames prix_max to budget and annee_min to annee, and carries serie as
		// null because it was never put.
		Map<String, String> alerte = requete.getAlerteFromFormAnnonce();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("marque", "2");
		expected.put("serie", null);
		expected.put("budget", "9000");
		expected.put("annee", "2010");
		assertEquals(expected, alerte);
		assertEquals(false, requete.isAlerteFromFormAnnonce(false));
	}

	@Test
	public void connectionTestAnswersFalseWhileTheServiceIsDown() throws IOException {
		assertEquals(true, ModelXML.getInstance().testInternetConnexion());
		int port = URI.create(service.baseUrl()).getPort();
		// ModelXML keeps the URL it read when it loaded, so the service is restarted on the same
		// port in the finally block for the tests that follow.
		service.stop();
		try {
			assertEquals(false, ModelXML.getInstance().testInternetConnexion());
		} finally {
			service = WebServiceStandIn.start(port);
		}
	}
}
