/*
 * Fetches vehicle listings, reference lists, news, professional clients and alerts from a remote
 * XML web service over HTTP, and posts contact messages, statistics and alert changes back to it.
 * Every read builds a GET URL from the base address, a script name, the access key, a random
 * anti-cache parameter and optional extra parameters. getDatas parses the reply with DOM, and the
 * helper methods flatten the matching elements into string maps that the public methods turn into
 * entity objects. Several reference lists and the promotional item stay in static fields after
 * their first successful load and are never cleared here, so later calls reuse them for the life
 * of the process. Writes go through form-encoded POSTs that swallow network errors and return the
 * raw reply text or null.
 */
package com.fenrivex.modele.util;

import android.util.Log;

import com.fenrivex.modele.concreteEntities.Actualite;
import com.fenrivex.modele.concreteEntities.ActualiteDetail;
import com.fenrivex.modele.concreteEntities.Alerte;
import com.fenrivex.modele.concreteEntities.Annonce;
import com.fenrivex.modele.concreteEntities.Categorie;
import com.fenrivex.modele.concreteEntities.Client;
import com.fenrivex.modele.concreteEntities.ClientDetail;
import com.fenrivex.modele.concreteEntities.Departement;
import com.fenrivex.modele.concreteEntities.DetailAnnonce;
import com.fenrivex.modele.concreteEntities.Energie;
import com.fenrivex.modele.concreteEntities.Marque;
import com.fenrivex.modele.concreteEntities.Modele;
import com.fenrivex.modele.concreteEntities.PubAutoPromo;
import com.fenrivex.modele.interfaces.ISimpleEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every data method below performs a blocking HTTP round trip on a freshly created client; the
 * instance itself holds only the comparator, and all cached data lives in static fields.
 */
public class ModelXML implements IModelXML {

	// Setting: the tests and the local start point it at the stand-in service (system property fenrivex.ws.url)
	private static final String URL_TO_WS = System.getProperty("fenrivex.ws.url", "https://www.vehicle-listings.example/script/xml/");
	/**
	 * Sent as the key query parameter on every GET; getDatas replaces it with asterisks before
	 * printing the URL.
	 */
	private static final String KEY_TO_WS = "YOUR_WS_KEY";
	
	/**
	 * Orders reference entities by name with String.compareTo, so sorting is case-sensitive and by
	 * character code, e.g. "Zeta" sorts before "alpha".
	 */
	private Comparator<ISimpleEntity> comparatorSimpleEntity = new Comparator<ISimpleEntity>() {
		@Override
		public int compare(ISimpleEntity lhs, ISimpleEntity rhs) {
			return lhs.getNom().compareTo(rhs.getNom());
		}
	};
	/**
	 * Cache for getMarques (the "&all=true" brand list); filled on the first successful call and
	 * copied out on every call.
	 */
	private static List<Marque> listMarque;
	/**
	 * Cache for getMarquesAnnonces, kept apart from listMarque because that request omits
	 * "&all=true"; this list is handed back as is, so callers share the same object.
	 */
	private static List<Marque> listMarqueAnnonce;
	/**
	 * Cache for getCategories; null means not yet loaded, and it stays null if a load fails part
	 * way.
	 */
	private static List<Categorie> listCategorie;
	/**
	 * Cache for getEnergies, filled and copied out the same way as listCategorie.
	 */
	private static List<Energie> listEnergie;
	/**
	 * Cache for getDernieresAnnonces, so the latest-listings request runs once per process.
	 */
	private static List<Annonce> listDernieresAnnonce;
	/**
	 * Cached promotional item from getPubAutoPromo; the same object is returned on every call.
	 */
	private static PubAutoPromo pub;
	
	// Scripts pour les alertes
	private static final String PHP_ALERTE_INSERTION = "alerte_insertion.php";
	/**
	 * Alert deletion script, posted with KEY_DELETE rather than KEY_INSERT.
	 */
	private static final String PHP_ALERTE_SUPPRESSION = "alerte_suppression.php";
	/**
	 * Script that receives a contact message about one listing.
	 */
	private static final String PHP_ANNONCE_EMAIL_ENVOI = "email_envoi.php";
		
	private static final String KEY_INSERT = "YOUR_INSERT_KEY"; //Key pour l'insertion
	private static final String KEY_DELETE = "YOUR_DELETE_KEY"; //Key pour la suppression
	private static final String KEY_MDP = "YOUR_MDP_KEY"; //Key pour le mot de passe oublié
	
	//Scripts supplémentaires pour les appels depuis Android :
	private static final String PHP_CLIENT_EMAIL_ENVOI = "email_envoi_client.php";
	/**
	 * Scripts counting phone and email contacts on a listing; both posts carry only the listing id
	 * and KEY_INSERT.
	 */
	private static final String PHP_ANNONCE_STATS_TEL = "annonce_stats_tel.php";
	private static final String PHP_ANNONCE_STATS_EMAIL = "annonce_stats_email.php";
	
	/**
	 * Created lazily in getInstance and reused afterwards.
	 */
	private static ModelXML instance;
	/**
	 * Form field names and the fixed type value sent with the alert insertion and deletion posts.
	 */
	private static final String STRING_TYPE = "type";
	private static final String STRING_TYPE_ANDROID = "android";
	private static final String STRING_JETON = "jeton";
	private static final String STRING_KEY = "key";
	private static final String STRING_ALERTE = "alerte";
	/**
	 * Cache for getDepartements, kept in the order the server returns rather than sorted.
	 */
	private static List<Departement> listDepartement;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards, logging which of
	 * the two cases happened.
	 */
	public static ModelXML getInstance() {
		Log.i("INSTANCE", "getInstance");
		if (ModelXML.instance == null) {
			ModelXML.instance = new ModelXML();
			Log.i("INSTANCE", "Null");
		}
		else 
		{
			Log.i("INSTANCE", "Non Null");
		}
		return ModelXML.instance;
	}
	

	// Parametre aleatoire pour eviter de recevoir des reponses en cache
	public static String addRandomParam() {
		// nextInt(1450) yields 0 to 1449, and adding 32 gives 32 to 1481, e.g. a draw of 0 becomes
		// "&uselessNoCache=32". The string begins with "&", so it must follow a URL that already
		// contains "?".
		Random generator = new Random();
		return "&uselessNoCache=" + String.valueOf((generator.nextInt(1450) + 32));
	}

	/**
	 * Performs one GET and parses the whole body into a DOM Document. Every network, protocol or
	 * parse failure is logged and rethrown as an unchecked RuntimeException, which
	 * testInternetConnexion relies on. The finally block shuts the connection manager down only
	 * after parse has consumed the response stream; moving the shutdown earlier would cut the body
	 * off.
	 */
	private Document getDatas(String urlString) {
		System.out.println(urlString.replace(KEY_TO_WS, "***"));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet uri = new HttpGet(urlString);
			HttpResponse resp = client.execute(uri);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(resp.getEntity().getContent());
		} 
		catch (IllegalStateException e) {
			Log.e("XML", "Failed to load xml - IllegalState", e);
			throw new RuntimeException(e);
		}
		catch (ClientProtocolException e) {
			Log.e("XML", "Failed to load xml - ClientProtocole", e);
			throw new RuntimeException(e);
		}
		catch (IOException e) {
			Log.e("XML", "Failed to load xml - IO", e);
			throw new RuntimeException(e);
		}
		catch (ParserConfigurationException e) {
			Log.e("XML", "Failed to load xml - ParserConfiguration", e);
			throw new RuntimeException(e);
		}
		catch (SAXException e) {
			Log.e("XML", "Failed to load xml - SAX", e);
			throw new RuntimeException(e);
		}
		finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns the text of the first tagName descendant of node. The result is "" when that element
	 * has no child and null when no such element exists, because the resulting exception is
	 * caught. Otherwise only the first child node's value is used.
	 */
	private String getStringByTagName(Node node, String tagName) {
		String s = null;
		try {
			Element fstElmnt = (Element) node;
			Element nameElement = (Element) fstElmnt.getElementsByTagName(tagName).item(0);
			NodeList nameList = nameElement.getChildNodes();
			s = "";
			if (nameList.item(0) != null)
			{
				s = nameList.item(0).getNodeValue();
			}
		}
		catch (Exception e) {
			s = null;
		}
		return s;
	}

	/**
	 * Concatenates the first-child value of each child of the first tagName element, each preceded
	 * by the separator, so the result starts with the separator. For example, photo children a.jpg
	 * and b.jpg give "SPLIT_CHAR1_SPLIT_CHAR2a.jpgSPLIT_CHAR1_SPLIT_CHAR2b.jpg". It returns ""
	 * when no child has a value and null when the element is missing.
	 */
	private String getStringsByTagName(Node node, String tagName) {
		String s = null;
		try {
			Element fstElmnt = (Element) node;
			NodeList nameList = fstElmnt.getElementsByTagName(tagName);
			StringBuilder sb = new StringBuilder();
			Element nameElement = (Element) nameList.item(0);
			nameList = nameElement.getChildNodes();
			for (int i = 0; i < nameList.getLength(); i++) {
				// Whitespace between the elements and an empty element have no value to add
				if (nameList.item(i).getFirstChild() == null)
					continue;
				sb.append("SPLIT_CHAR1_SPLIT_CHAR2");
				sb.append(nameList.item(i).getFirstChild().getNodeValue());
			}
			s = sb.toString();
			return s;
		}
		catch (Exception e) {
		}

		return s;
	}
	
	/**
	 * Serialises every child node of the first tagName element as a separator-prefixed name=value
	 * pair, e.g. children nom X and ville Y give SEP + "nom=X" + SEP + "ville=Y", where SEP is the
	 * separator string. Childless nodes get an empty value. Unlike the two helpers above it
	 * catches nothing, so a missing element ends in a NullPointerException.
	 */
	private String getClientByTagName(Node node, String tagName) {
		Element fstElmnt = (Element) node;
		NodeList nameList = fstElmnt.getElementsByTagName(tagName);
		StringBuilder sb = new StringBuilder();
		Element nameElement = (Element) nameList.item(0);
		nameList = nameElement.getChildNodes();
		for (int i = 0; i < nameList.getLength(); i++) {
			sb.append("SPLIT_CHAR1_SPLIT_CHAR2");
			String value = "";
			if (nameList.item(i).getFirstChild() != null)
			{
				value = nameList.item(i).getFirstChild().getNodeValue();
			}
			sb.append(nameList.item(i).getNodeName() + "=" + value);
		}
		return sb.toString();
	}

	
	/**
	 * Returns one map per tagName element in document order, keyed by the requested field names.
	 * "photos" and "client" go through the multi-value helpers and every other field through
	 * getStringByTagName, so an absent field maps to null and an empty one to "". With an empty
	 * field list it instead returns a single map holding the trimmed text of the first tagName
	 * element under the key tagName, which is how getCountRequete reads a count.
	 */
	private List<Map<String, String>> getNotSimpleDatas(List<String> dataToRetrieve, String scriptfile, String tagName, Requete request, String customParam) {
		List<Map<String, String>> returnvalue = new ArrayList<Map<String,String>>();
		// URL order is base, script, key, anti-cache parameter, customParam, then request
		// parameters, e.g. getDetailAnnonce(5) ends with "&uselessNoCache=N&annonce=5". Both
		// extras are appended raw, so they must start with "&" and already be URL-encoded.
		String urlto = URL_TO_WS + scriptfile + "?key=" + KEY_TO_WS + "";
		urlto = urlto + addRandomParam();
		if (customParam != null && !customParam.equals(""))
			urlto += customParam;
		if (request != null)
			urlto += request.getParameters();
		Document doc = getDatas(urlto);
		// Document.getElementsByTagName searches every descendant, so elements with this name
		// nested anywhere in the reply are matched too.
		NodeList nl = doc.getElementsByTagName(tagName);
		if (dataToRetrieve.size() == 0) {
			// This mode assumes at least one tagName element with a text child; without one the
			// chained calls end in a NullPointerException.
			String ret = doc.getElementsByTagName(tagName).item(0).getFirstChild().getNodeValue().trim();
			 Map<String, String> aItem = new HashMap<String, String>();
			 aItem.put(tagName, ret);
			 returnvalue.add(aItem);
		}
		else
		{
			for (int i = 0; i < nl.getLength(); i++) {
				Map<String, String> aItem = new HashMap<String, String>();
				Node node = nl.item(i);
				for (String index : dataToRetrieve) {
					if (index.equals("photos")) {
						aItem.put(index, getStringsByTagName(node, "photos"));
					}
					else if (index.equals("client")) {
						aItem.put(index, getClientByTagName(node, "client"));
					}
					else {
						aItem.put(index, getStringByTagName(node, index));
					}
				}
				returnvalue.add(aItem);
			}
		}
		return returnvalue;
	}
	
	/**
	 * Builds the URL the same way as getNotSimpleDatas and maps each tagName element's id text to
	 * its nom text. Because the result is a HashMap, it has no order, which is why every caller
	 * sorts afterwards. A repeated id keeps only the last nom.
	 */
	private Map<String, String> getSimpleDatas(String scriptfile, String tagName, Requete request, String customParam) {
		Map<String, String> returnvalue = new HashMap<String, String>();
		String urlto = URL_TO_WS + scriptfile + "?key=" + KEY_TO_WS + "";
		urlto += addRandomParam();
		if (customParam != null && !customParam.equals(""))
			urlto += customParam;
		if (request != null)
			urlto += request.getParameters();
		Document doc = getDatas(urlto);
		NodeList nl = doc.getElementsByTagName(tagName);
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			// E.g. an element with id 7 and nom X gives the entry "7" -> "X"; an element without
			// an id lands under the null key.
			returnvalue.put(getStringByTagName(node, "id"), getStringByTagName(node, "nom"));
		}
		return returnvalue;
	}
	
	////////////////////////////////////
	// IModelXML implementation
	////////////////////////////////////
	
	@Override
	public List<Marque> getMarquesAnnonces() {
		// The first call loads brands from marques.php without extra parameters, parses each id as
		// an int and sorts the brands by name. Later calls return the cached list itself.
		List<Marque> list = null;
		if (listMarqueAnnonce == null) {
			Map<String, String> simpleDatas = getSimpleDatas("marques.php", "marque", null, null);
			list = new ArrayList<Marque>();
			for (Map.Entry<String, String> aMarque : simpleDatas.entrySet()) {
				// A non-numeric id throws NumberFormatException before the cache is assigned, so
				// the cache stays null and the next call fetches again.
				Marque m = new Marque(Integer.parseInt(aMarque.getKey()),
						aMarque.getValue());
				list.add(m);
			}
			Collections.sort(list, comparatorSimpleEntity);
			listMarqueAnnonce = list;
		} else
			list = listMarqueAnnonce;
		return list;
	}

	/**
	 * Works like getMarquesAnnonces but sends "&all=true" and caches in listMarque. Every call
	 * returns a new ArrayList copy, so callers may change it without touching the cache.
	 */
	@Override
	public List<Marque> getMarques() {
		if (listMarque == null) {
			List<Marque> returnvalue = new ArrayList<Marque>();
			Map<String, String> simpleDatas = getSimpleDatas("marques.php", "marque", null, "&all=true");
			for (Map.Entry<String, String> aMarque : simpleDatas.entrySet()) {
				Marque m = new Marque(Integer.parseInt(aMarque.getKey()), aMarque.getValue());
				returnvalue.add(m);
			}
			Collections.sort(returnvalue, comparatorSimpleEntity);
			listMarque = returnvalue;
		}
		List<Marque> returnvalue = new ArrayList<Marque>();
		returnvalue.addAll(listMarque);
		return returnvalue;
	}
	

	/**
	 * This list is not cached: each call fetches series.php filtered by brand, e.g. idmarque 12
	 * adds "&marque=12", and returns the models sorted by name.
	 */
	@Override
	public List<Modele> getModelesByMarques(int idmarque) {
		List<Modele> returnvalue = new ArrayList<Modele>();
		Map<String, String> simpleDatas = getSimpleDatas("series.php", "serie", null, "&marque=" + idmarque);
		for (Map.Entry<String, String> aMarque : simpleDatas.entrySet()) {
			Modele m = new Modele(Integer.parseInt(aMarque.getKey()), aMarque.getValue());
			returnvalue.add(m);
		}
		Collections.sort(returnvalue, comparatorSimpleEntity);
		return returnvalue;
	}

	@Override
	public boolean testInternetConnexion() {
		// Fetches categories.php without the anti-cache parameter. Any failure inside getDatas
		// arrives as a RuntimeException and yields false, and a successfully parsed reply yields
		// true.
		String urlto = URL_TO_WS + "categories.php?key=" + KEY_TO_WS + "";
		Document doc;
		try {
			doc = getDatas(urlto);
		} catch (RuntimeException e) {
			return false;
		}
		if (doc != null) {
			return true;
		}
		return false;
	}

	@Override
	public List<Categorie> getCategories() {
		List<Categorie> returnvalue;
		// The first call loads and sorts the categories; every call returns a fresh copy of the
		// cache, and a failed load leaves the cache null so the next call retries.
		if (listCategorie == null) {
			Map<String, String> simpleDatas = getSimpleDatas("categories.php", "categorie", null, null);
			returnvalue = new ArrayList<Categorie>();
			for (Map.Entry<String, String> aMarque : simpleDatas.entrySet()) {
				Categorie e = new Categorie(Integer.parseInt(aMarque.getKey()), aMarque.getValue());
				returnvalue.add(e);
			}
			Collections.sort(returnvalue, comparatorSimpleEntity);
			listCategorie = returnvalue;
		}
		returnvalue = new ArrayList<Categorie>();
		returnvalue.addAll(listCategorie);
		return returnvalue;
	}

	@Override
	public List<Energie> getEnergies() {
		List<Energie> returnvalue;
		// Same load-once, sort, copy-out pattern as getCategories, reading energies.php.
		if (listEnergie == null) {
			Map<String, String> simpleDatas = getSimpleDatas("energies.php", "energie", null, null);
			returnvalue = new ArrayList<Energie>();
			for (Map.Entry<String, String> aMarque : simpleDatas.entrySet()) {
				Energie e = new Energie(Integer.parseInt(aMarque.getKey()), aMarque.getValue());
				returnvalue.add(e);
			}
			Collections.sort(returnvalue, comparatorSimpleEntity);
			listEnergie = returnvalue;
		}
		returnvalue = new ArrayList<Energie>();
		returnvalue.addAll(listEnergie);
		return returnvalue;
	}

	@Override
	public List<Annonce> getAnnonces(String parametersString) {
		// parametersString is appended right after the anti-cache parameter, so it must begin with
		// "&". Each annonce element yields one Annonce with id and km parsed as int, so an element
		// missing either value fails the whole call with NumberFormatException.
		List<Annonce> returnvalue = new ArrayList<Annonce>();

		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("categorie");
		fields.add("marque");
		fields.add("serie");
		fields.add("finition");
		fields.add("energie");
		fields.add("annee");
		fields.add("km");
		fields.add("prix");
		fields.add("departement");
		fields.add("departement_num");
		fields.add("photo");
		
		List<Map<String, String>> listeAnnonces = getNotSimpleDatas(fields,
				"annonces.php", "annonce", null, parametersString);
		for (Map<String, String> uneAnnonce : listeAnnonces) {
			// Constructor order differs from the field list: photo comes before prix, which is
			// passed last.
			returnvalue.add(new Annonce(Integer.parseInt(uneAnnonce.get("id")), uneAnnonce
					.get("categorie"), uneAnnonce.get("marque"), uneAnnonce
					.get("serie"), uneAnnonce.get("finition"), uneAnnonce
					.get("energie"), uneAnnonce.get("annee"), Integer
					.parseInt(uneAnnonce.get("km")), uneAnnonce
					.get("departement"), uneAnnonce.get("departement_num"),
					uneAnnonce.get("photo"), uneAnnonce.get("prix")));
		}
		return returnvalue;
	}

	@Override
	public List<Annonce> getAnnonces(Requete r) {
		// Same fields and mapping as the String overload, but the filters come from
		// r.getParameters(), appended after the (absent) custom parameter.
		List<Annonce> returnvalue = new ArrayList<Annonce>();

		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("categorie");
		fields.add("marque");
		fields.add("serie");
		fields.add("finition");
		fields.add("energie");
		fields.add("annee");
		fields.add("km");
		fields.add("prix");
		fields.add("departement");
		fields.add("departement_num");
		fields.add("photo");
		
		List<Map<String, String>> listeAnnonces = getNotSimpleDatas(fields,
				"annonces.php", "annonce", r, null);
		for (Map<String, String> uneAnnonce : listeAnnonces) {
			returnvalue.add(new Annonce(Integer.parseInt(uneAnnonce.get("id")), uneAnnonce
					.get("categorie"), uneAnnonce.get("marque"), uneAnnonce
					.get("serie"), uneAnnonce.get("finition"), uneAnnonce
					.get("energie"), uneAnnonce.get("annee"), Integer
					.parseInt(uneAnnonce.get("km")), uneAnnonce
					.get("departement"), uneAnnonce.get("departement_num"),
					uneAnnonce.get("photo"), uneAnnonce.get("prix")));
		}
		return returnvalue;
	}

	@Override
	public List<Annonce> getDernieresAnnonces() {
		List<Annonce> returnvalue;
		// Loaded once from dernieres-annonces.php with the same field mapping as getAnnonces and
		// no filters; every call returns a copy of the cached list.
		if (listDernieresAnnonce == null) {
			returnvalue = new ArrayList<Annonce>();
			
			List<String> fields = new ArrayList<String>();
			fields.add("id");
			fields.add("categorie");
			fields.add("marque");
			fields.add("serie");
			fields.add("finition");
			fields.add("energie");
			fields.add("annee");
			fields.add("km");
			fields.add("prix");
			fields.add("departement");
			fields.add("departement_num");
			fields.add("photo");
			
			List<Map<String, String>> listeAnnonces = getNotSimpleDatas(fields,
					"dernieres-annonces.php", "annonce", null, null);
			for (Map<String, String> uneAnnonce : listeAnnonces) {
				returnvalue.add(new Annonce(Integer.parseInt(uneAnnonce.get("id")),
						uneAnnonce.get("categorie"), uneAnnonce.get("marque"), uneAnnonce
								.get("serie"), uneAnnonce.get("finition"), uneAnnonce
								.get("energie"), uneAnnonce.get("annee"), Integer
								.parseInt(uneAnnonce.get("km")), uneAnnonce
								.get("departement"), uneAnnonce.get("departement_num"),
						uneAnnonce.get("photo"), uneAnnonce.get("prix")));
			}
			
			listDernieresAnnonce = returnvalue;
		}
		returnvalue = new ArrayList<Annonce>();
		returnvalue.addAll(listDernieresAnnonce);
		System.out.println("Fin getDerniereAnnonce");
		return returnvalue;
	}

	@Override
	public DetailAnnonce getDetailAnnonce(int idAnnonce) {
		// Requests a single listing by id and returns null when the reply carries no usable id.
		DetailAnnonce aAnnonce = null;

		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("categorie");
		fields.add("marque");
		fields.add("serie");
		fields.add("finition");
		fields.add("energie");
		fields.add("transmission");
		fields.add("km");
		fields.add("prix");
		fields.add("annee");
		fields.add("puissance_din");
		fields.add("puissance_fisc");
		fields.add("co2");
		fields.add("nb_portes");
		fields.add("couleur_ext");
		fields.add("couleur_int");
		fields.add("garantie");
		fields.add("reference");
		fields.add("descriptif");
		fields.add("photos");
		fields.add("client");
		
		List<Map<String, String>> detailAnnonce = getNotSimpleDatas(fields, "annonce.php",
				"annonce", null, "&annonce=" + idAnnonce);
		// Takes the first annonce element; a reply without one makes get(0) throw
		// IndexOutOfBoundsException.
		Map<String, String> aItem = detailAnnonce.get(0);

		// A null id means the element was absent and "" means it was empty; both are treated as
		// listing not found.
		if (!aItem.containsKey("id") || aItem.get("id") == null|| aItem.get("id").equals(""))
			return aAnnonce;				

		String clientString = aItem.get("client");
		// The Client is built from the name=value string produced by getClientByTagName.
		Client clientAnnonce = new Client(clientString);
		String photosString = aItem.get("photos");
		// The photo string starts with the separator, so split yields a leading empty entry: SEP +
		// "a.jpg" + SEP + "b.jpg" becomes ["", "a.jpg", "b.jpg"] before the loop below keeps only
		// the two names.
		List<String> tmp = Arrays.asList(photosString.split("SPLIT_CHAR1_SPLIT_CHAR2"));

		// filtrage de la liste des photos, dans le cas ou des string vide seraient presentes
		List<String> photos = new ArrayList<String>();
		for(String aPhoto : tmp)
		{
			if (aPhoto != null && !aPhoto.equals(""))
			{
				photos.add(aPhoto);
			}
		}
					
		// The checked id is not passed on; DetailAnnonce receives the other fields as raw strings
		// in exactly this positional order.
		aAnnonce = new DetailAnnonce(aItem.get("categorie"),
				aItem.get("marque"), aItem.get("serie"), aItem.get("finition"),
				aItem.get("energie"), aItem.get("transmission"),
				aItem.get("km"), aItem.get("prix"), aItem.get("annee"),
				aItem.get("puissance_din"), aItem.get("puissance_fisc"),
				aItem.get("co2"), aItem.get("nb_portes"),
				aItem.get("couleur_ext"), aItem.get("couleur_int"),
				aItem.get("garantie"), aItem.get("reference"),
				aItem.get("descriptif"), photos,
				clientAnnonce);
		return aAnnonce;
	}

	@Override
	public List<Actualite> getListeActualite() {
		// Fetches every news item with no paging parameters.
		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("titre");
		fields.add("texte");
		fields.add("tags");
		fields.add("date");
		fields.add("photo");
		fields.add("categorie");
		List<Map<String, String>> actualites = getNotSimpleDatas(fields,
				"actualites.php", "actualite", null, null);
		List<Actualite> returnvalue = new ArrayList<Actualite>();
		for (Map<String, String> aActualite : actualites) {
			// Tags are comma-separated, e.g. "a,b" gives [a, b]; an empty tags element gives [""],
			// and a missing one is null, which makes split throw.
			List<String> tags = Arrays.asList(aActualite.get("tags").split(","));
			Actualite a = new Actualite(Integer.parseInt(aActualite.get("id")),
					aActualite.get("titre"), aActualite.get("texte"), tags,
					aActualite.get("date"), aActualite.get("photo"), aActualite.get("categorie"));
			returnvalue.add(a);
		}
		return returnvalue;
	}
	
	@Override
	public List<Actualite> getListeActualite(int numPage) {
		final int NB_ACTUS_PAR_PAGE = 20;
		// Pages start at 1: page 1 gives limit_from=0 and page 3 gives 40, each page holding 20
		// items; page 0 would give -20.
		int limitFrom = (numPage - 1) * NB_ACTUS_PAR_PAGE;
		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("titre");
		fields.add("texte");
		fields.add("tags");
		fields.add("date");
		fields.add("photo");
		fields.add("categorie");
		List<Map<String, String>> actualites = getNotSimpleDatas(fields,
				"actualites.php", "actualite", null, "&limit_from=" + limitFrom + "&limit=" + NB_ACTUS_PAR_PAGE);
		List<Actualite> returnvalue = new ArrayList<Actualite>();
		for (Map<String, String> aActualite : actualites) {
			List<String> tags = Arrays.asList(aActualite.get("tags").split(","));
			Actualite a = new Actualite(Integer.parseInt(aActualite.get("id")),
					aActualite.get("titre"), aActualite.get("texte"), tags,
					aActualite.get("date"), aActualite.get("photo"), aActualite.get("categorie"));
			returnvalue.add(a);
		}
		return returnvalue;
	}

	@Override
	public ActualiteDetail getActualiteDetail(int idActualite) {
		// The id is not requested; idActualite from the caller is passed to ActualiteDetail
		// instead, and get(0) requires at least one actualite element in the reply.
		List<String> fields = new ArrayList<String>();
		fields.add("titre");
		fields.add("texte");
		fields.add("tags");
		fields.add("date");
		fields.add("photo");
		fields.add("video");
		fields.add("categorie");
		Map<String, String> aItem = getNotSimpleDatas(fields, "actualite.php",
				"actualite", null, "&actualite=" + idActualite).get(0);
		List<String> tags = Arrays.asList(aItem.get("tags").split(","));
		ActualiteDetail actualiteDetail = new ActualiteDetail(idActualite,
				aItem.get("titre"), aItem.get("texte"), tags,
				aItem.get("date"), aItem.get("photo"), aItem.get("video"), aItem.get("categorie"));
		return actualiteDetail;
	}
	
	@Override
	public List<Client> getListeClientsPro(int numPage) {
		// Delegates with no department filter.
		return this.getListeClientsPro(null, numPage);
	}

	@Override
	public List<Client> getListeClientsPro(String idDepartement, int numPage) {
		String arg = new String();

		// A null or empty department adds no filter. With department "33" and page 2 the
		// parameters become "&departement=33&limit_from=20&limit=20".
		if (idDepartement != null && !idDepartement.equals(""))
			arg += "&departement=" + idDepartement;
		final int NB_CLIENTS_PAR_PAGE = 20;
		int limitFrom = (numPage - 1) * NB_CLIENTS_PAR_PAGE;
		arg += "&limit_from=" + limitFrom + "&limit=" + NB_CLIENTS_PAR_PAGE;
		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("nom");
		fields.add("adresse");
		fields.add("cp");
		fields.add("ville");
		fields.add("tel1");
		fields.add("tel2");
		fields.add("email");
		fields.add("contact");
		fields.add("departement");
		fields.add("departement_num");
		fields.add("image");
		List<Map<String, String>> clients = getNotSimpleDatas(fields,
				"clients.php", "client", null, arg);

		List<Client> returnvalue = new ArrayList<Client>();

		for (Map<String, String> aClient : clients) {
			// The second constructor argument is always an empty string here.
			Client client = new Client(Integer.parseInt(aClient.get("id")), new String(""),
					aClient.get("nom"), aClient.get("adresse"),
					aClient.get("cp"), aClient.get("ville"),
					aClient.get("tel1"), aClient.get("tel2"),
					aClient.get("email"), aClient.get("contact"),
					aClient.get("departement"), aClient.get("departement_num"),
					aClient.get("image"));
			returnvalue.add(client);
		}
		return returnvalue;
	}

	@Override
	public ClientDetail getClientDetail(int idClient) {
		// The returned id field is requested but unused; idClient from the caller becomes the
		// detail's id, and get(0) requires at least one client element.
		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("nom");
		fields.add("adresse");
		fields.add("cp");
		fields.add("ville");
		fields.add("tel1");
		fields.add("tel2");
		fields.add("email");
		fields.add("contact");
		fields.add("departement");
		fields.add("departement_num");
		fields.add("image");
		fields.add("horaires");
		fields.add("services");
		fields.add("distributeur");
		List<Map<String, String>> clientDetailMap = getNotSimpleDatas(fields,
				"client.php", "client", null, "&client=" + idClient);
		Map<String, String> aItem = clientDetailMap.get(0);

		ClientDetail clientDetail = new ClientDetail(idClient, new String(""),
				aItem.get("nom"), aItem.get("adresse"), aItem.get("cp"),
				aItem.get("ville"), aItem.get("tel1"), aItem.get("tel2"),
				aItem.get("email"), aItem.get("contact"),
				aItem.get("departement"), aItem.get("departement_num"),
				aItem.get("image"), aItem.get("horaires"),
				aItem.get("services"), aItem.get("distributeur"));
		return clientDetail;
	}

	@Override
	public PubAutoPromo getPubAutoPromo() {
		// Loaded once from autopromo.php; the first autopromo element supplies the link and both
		// image sizes.
		if (pub == null) {
			List<String> fields = new ArrayList<String>();
			fields.add("image_320x568");
			fields.add("image_320x480");
			fields.add("lien");
			Map<String, String> aPub = getNotSimpleDatas(fields,
					"autopromo.php", "autopromo", null, null).get(0);
			pub = new PubAutoPromo(aPub.get("lien"), aPub.get("image_320x568"), aPub.get("image_320x480"));
		}
		return pub;
	}

	@Override
	public List<String> getListePrix() {
		List<String> returnvalue = new ArrayList<String>();
		// Values run 3000, 4500, …, 99000, 65 entries; the next step, 100500, fails the exclusive
		// bound of 100000.
		for (int i = 3000; i < 100000; i += 1500)
			returnvalue.add(String.valueOf(i));
		return returnvalue;
	}

	@Override
	public List<String> getAnnees(boolean ordre) {
		List<String> returnvalue = new ArrayList<String>();
		// true lists 1950 up to the current year inclusive and false lists the same years
		// descending; the year is read from the device clock at each loop check.
		if (ordre)
		{
			for (int i = 1950; i <= Calendar.getInstance().get(Calendar.YEAR); i++)
			{
				returnvalue.add(String.valueOf(i));
			}
		}
		else
		{
			for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 1950; i--)
			{
				returnvalue.add(String.valueOf(i));
			}
		}
		return returnvalue;
	}

	@Override
	public List<String> getNbPorte() {
		// Fixed choices from 1 to 6, built fresh on every call.
		List<String> returnvalue = new ArrayList<String>();
		returnvalue.add("1");
		returnvalue.add("2");
		returnvalue.add("3");
		returnvalue.add("4");
		returnvalue.add("5");
		returnvalue.add("6");
		return returnvalue;
	}

	@Override
	public List<String> getTransmission() {
		// Fixed transmission labels, built fresh on every call.
		List<String> returnvalue = new ArrayList<String>();
		returnvalue.add("Mecanique");
		returnvalue.add("Automatique");
		return returnvalue;
	}

	@Override
	public List<String> getKilometrage() {
		List<String> returnvalue = new ArrayList<String>();
		// Values run 0, 10000, …, 490000, 50 entries; 500000 itself is excluded.
		for (int i = 0; i < 500000; i+=10000) {
			returnvalue.add(String.valueOf(i));
		}
		return returnvalue;
	}

	@Override
	public List<Departement> getDepartements() {
		List<Departement> returnvalue;
		// Loaded once and not sorted. The Departement constructor takes num, id, nom in that
		// order, unlike the request field order.
		if (listDepartement == null) {
			List<String> fields = new ArrayList<String>();
			returnvalue = new ArrayList<Departement>();
			fields.add("id");
			fields.add("num");
			fields.add("nom");
			List<Map<String, String>> Depts = getNotSimpleDatas(fields, "departements.php", "departement", null, null);
			for (Map<String, String> aDept : Depts) { 
				returnvalue.add(new Departement(aDept.get("num"), aDept.get("id"), aDept.get("nom")));
			}
			listDepartement = returnvalue;
		}
		returnvalue = new ArrayList<Departement>();
		returnvalue.addAll(listDepartement);
		return returnvalue;
	}

	@Override
	public String getCountRequete(String params) {
		List<String> fields = new ArrayList<String>();
		// The empty field list selects getNotSimpleDatas' single-value mode, returning the trimmed
		// text of the first annonces element. params follows "&mode=count" directly, so it must
		// start with "&", e.g. "&marque=3" gives "&mode=count&marque=3".
		Map<String, String> aItem = getNotSimpleDatas(fields, "annonces.php",
				"annonces", null, "&mode=count" + params).get(0);
		return aItem.get("annonces");
	}

	@Override
	public List<String> getCouleur() {
		List<String> returnvalue = new ArrayList<String>();
		returnvalue.add("Argent");
		returnvalue.add("Beige");
		returnvalue.add("Blanc");
		returnvalue.add("Bleu");
		returnvalue.add("Bleu Clair");
		returnvalue.add("Bleu Marine");
		returnvalue.add("Bordeaux");
		returnvalue.add("Gris");
		returnvalue.add("Gris Anthracite");
		returnvalue.add("Gris Clair");
		returnvalue.add("Gris Fonce");
		returnvalue.add("Ivoire");
		returnvalue.add("Jaune");
		returnvalue.add("Marron");
		returnvalue.add("Marron Clair");
		returnvalue.add("Noir");
		returnvalue.add("Or");
		returnvalue.add("Orange");
		returnvalue.add("Rouge");
		returnvalue.add("Vert");
		returnvalue.add("Vert Fonce");
		returnvalue.add("Violet");
		return returnvalue;
	}

	@Override
	public List<String> getMoisAnnee() {
		List<String> returnvalue = new ArrayList<String>();
		returnvalue.add("01-Janvier");
		returnvalue.add("02-Février");
		returnvalue.add("03-Mars");
		returnvalue.add("04-Avril");
		returnvalue.add("05-Mai");
		returnvalue.add("06-Juin");
		returnvalue.add("07-Juillet");
		returnvalue.add("08-Août");
		returnvalue.add("09-Septembre");
		returnvalue.add("10-Octobre");
		returnvalue.add("11-Novembre");
		returnvalue.add("12-Décembre");
		return returnvalue;
	}
	
	@Override
	public List<Alerte> getListeAlertes(String jeton) {
		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("marque");
		fields.add("serie");
		fields.add("energie");
		fields.add("categorie");
		fields.add("km_max");
		fields.add("annee_min");
		fields.add("prix_max");
	
		// jeton is appended to the URL as given, with no encoding; all alert fields stay strings.
		List<Map<String, String>> alertesString = getNotSimpleDatas(fields, "alertes.php",
				"alerte", null, "&jeton=" + jeton);
		List<Alerte> alertes = new ArrayList<Alerte>();
		for (Map<String, String> alerteString : alertesString) {
			Alerte alerte = new Alerte(alerteString.get("id"),
					alerteString.get("marque"), alerteString.get("serie"),
					alerteString.get("energie"), alerteString.get("categorie"),
					alerteString.get("km_max"), alerteString.get("annee_min"),
					alerteString.get("prix_max"));
			alertes.add(alerte);
		}
		return alertes;
	}
	
	public static String getAdressePostAutotheque() {
		// The address getters only join URL_TO_WS with a script name, for code that posts to these
		// scripts itself.
		return URL_TO_WS + "recherche_insertion.php";
	}
	
	public static String getAdressePostAnnonce() {
		return URL_TO_WS + "annonce_insertion.php";
	}
	
	public static String getKeyPost() {
		// Returns KEY_INSERT, the same key sent by the stats, email and alert-insertion posts in
		// this class.
		return KEY_INSERT;
	}
	
	public static String getKeyMdp() {
		return KEY_MDP;
	}

	public static String getAdresseMdpOublie() {
		return URL_TO_WS + "mdp.php";
	}	
	
	
	
	@Override
	public void postAnnonceStatsTel(int idAnnonce) {
		// Posts the listing id with KEY_INSERT and only prints the reply. Protocol and I/O errors
		// are printed and swallowed, so the caller never learns of a failed post.
		final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(URL_TO_WS + PHP_ANNONCE_STATS_TEL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("annonce", String.valueOf(idAnnonce)));
	        nameValuePairs.add(new BasicNameValuePair("key", KEY_INSERT));
	        // UrlEncodedFormEntity reports an unsupported encoding through
	        // UnsupportedEncodingException, an IOException subtype, so the catch below covers it.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			String retour = convertStreamToString(entity.getContent());
			System.out.println("ok, retour : " + retour);
		} catch (ClientProtocolException e) {
			System.err.println("err : " + e.toString());
		} catch (IOException e) {
			System.err.println("err : " + e.toString());
		} finally {
			// The finally block runs after convertStreamToString has read the body, so the reply
			// is complete before the connection manager closes.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void postAnnonceStatsEmail(int idAnnonce) {
		// Same flow as postAnnonceStatsTel, posting to the email-statistics script.
		final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(URL_TO_WS + PHP_ANNONCE_STATS_EMAIL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("annonce", String.valueOf(idAnnonce)));
	        nameValuePairs.add(new BasicNameValuePair("key", KEY_INSERT));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			String retour = convertStreamToString(entity.getContent());
			System.out.println("ok, retour : " + retour);
		} catch (ClientProtocolException e) {
			System.err.println("err : " + e.toString());
		} catch (IOException e) {
			System.err.println("err : " + e.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	@Override
	public String postEmailAnnonce(long idAnnonce, String nom, String tel, String email, String idDepartement, String message) {
		// Returns the raw reply body, or null when a protocol or I/O error was caught; the message
		// fields are form-encoded along with the listing id.
		String retour = null;
		final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(URL_TO_WS + PHP_ANNONCE_EMAIL_ENVOI);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("key", KEY_INSERT));
			nameValuePairs.add(new BasicNameValuePair("nom", nom));
			nameValuePairs.add(new BasicNameValuePair("tel", tel));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("departement", idDepartement));
			nameValuePairs.add(new BasicNameValuePair("message", message));
			nameValuePairs.add(new BasicNameValuePair("annonce", String.valueOf(idAnnonce)));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			retour = convertStreamToString(entity.getContent());
		} catch (ClientProtocolException e) {
			System.err.println("err : " + e.toString());
		} catch (IOException e) {
			System.err.println("err : " + e.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return retour;
	}

	@Override
	public String postEmailClient(long idClient, String nom, String tel, String email, String idDepartement, String message) {
		// Same flow as postEmailAnnonce, except the target script differs and the id is sent under
		// "client".
		String retour = null;
		final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(URL_TO_WS + PHP_CLIENT_EMAIL_ENVOI);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("key", KEY_INSERT));
			nameValuePairs.add(new BasicNameValuePair("nom", nom));
			nameValuePairs.add(new BasicNameValuePair("tel", tel));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("departement", idDepartement));
			nameValuePairs.add(new BasicNameValuePair("message", message));
			nameValuePairs.add(new BasicNameValuePair("client", String.valueOf(idClient)));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			retour = convertStreamToString(entity.getContent());
		} catch (ClientProtocolException e) {
			System.err.println("err : " + e.toString());
		} catch (IOException e) {
			System.err.println("err : " + e.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return retour;
	}

	@Override
	public String postInsertionAlerte(HashMap<String, String> fields, String jeton){
		 String retour = null;
		 final HttpClient httpclient = new DefaultHttpClient();
		 final HttpPost httppost = new HttpPost(URL_TO_WS + PHP_ALERTE_INSERTION);
		 // Prints every field before sending. The form carries key, type=android and jeton first,
		 // then the fields in HashMap iteration order, so a field named key, type or jeton would
		 // be sent a second time.
		 for (Map.Entry<String, String> entry : fields.entrySet())
		 {
			 System.out.println(entry.getKey() + ":" + entry.getValue());
		 }
		 try {
			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			 nameValuePairs.add(new BasicNameValuePair(STRING_KEY, KEY_INSERT));
			 nameValuePairs.add(new BasicNameValuePair(STRING_TYPE, STRING_TYPE_ANDROID));
			 nameValuePairs.add(new BasicNameValuePair(STRING_JETON, jeton));
			 
			 for (Map.Entry<String, String> entry : fields.entrySet())
			 {
				 nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			 }
			 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			 HttpResponse response = httpclient.execute(httppost);
			 HttpEntity entity = response.getEntity();
			 retour = convertStreamToString(entity.getContent());
			 System.out.println("ok, retour : " + retour);
		} catch (ClientProtocolException e) {
			System.err.println("err : " + e.toString());
		} catch (IOException e) {
			System.err.println("err : " + e.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return retour;
	}

	@Override
	public String postSuppressionAlerte(String idAlerte, String jeton) {
		// Deletion uses KEY_DELETE and sends the alert id under "alerte" with the same type and
		// jeton fields as insertion; it returns the reply body or null.
		String retour = null;
		final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(URL_TO_WS + PHP_ALERTE_SUPPRESSION);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(STRING_KEY, KEY_DELETE));
			nameValuePairs.add(new BasicNameValuePair(STRING_TYPE, STRING_TYPE_ANDROID));
			nameValuePairs.add(new BasicNameValuePair(STRING_JETON, jeton));
			nameValuePairs.add(new BasicNameValuePair(STRING_ALERTE, idAlerte));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			retour = convertStreamToString(entity.getContent());
			System.out.println("ok, retour : " + retour);
		} catch (ClientProtocolException e) {
			System.err.println("err : " + e.toString());
		} catch (IOException e) {
			System.err.println("err : " + e.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return retour;
	}
	
	protected String convertStreamToString(InputStream is) {
	    Scanner s;
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
		// stream as one token using the platform default charset. An empty stream gives "", and
		// closing the Scanner in finally also closes the stream.
		s = new Scanner(is).useDelimiter("\\A");
		try {
			return s.hasNext() ? s.next() : "";
		} finally {
			s.close();
		}
	}

}
