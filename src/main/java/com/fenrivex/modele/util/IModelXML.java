/*
 * Declares the read and post operations over the app's model data. These are lists and details of
 * the concreteEntities types, lists of plain strings, a connectivity test, a count lookup by URL,
 * and post calls that return a String or nothing. Listings can be selected either from a Requete
 * or from a String. Several lists come in paged and unpaged forms.
 */
package com.fenrivex.modele.util;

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

import java.util.HashMap;
import java.util.List;

public interface IModelXML
{
	
	List<Categorie> getCategories();
	
	public List<Annonce> getDernieresAnnonces();
	
	/**
	 * Two overloads select listings: one takes a Requete holding key/value pairs, the other a
	 * String.
	 */
	List<Annonce> getAnnonces(Requete aRequetteSelection);
	
	List<Annonce> getAnnonces(String aRequetteSelection);
	
	public List<Departement> getDepartements();
	
	public DetailAnnonce getDetailAnnonce(int idAnnonce);
	
	public List<Modele> getModelesByMarques(int idMarque);
	
	/**
	 * The boolean flag selects the order of the returned strings.
	 */
	public List<String> getAnnees(boolean ordre);
	
	public List<Marque> getMarques();
	
	public List<Marque> getMarquesAnnonces();
	
	public List<Energie> getEnergies();
	
	public List<String> getKilometrage();
	
	public List<String> getCouleur();
	
	public List<String> getNbPorte();
	
	public List<String> getTransmission();
	
	public List<String> getListePrix();
	
	public List<String> getMoisAnnee();
	
	/**
	 * The overloads select by department id and page number, or by page number alone.
	 */
	public List<Client> getListeClientsPro(String idDepartement, int numPage);
	
	public List<Client> getListeClientsPro(int numPage);
	
	public ClientDetail getClientDetail(int iDClient);
	
	public ActualiteDetail getActualiteDetail(int idActualite);
	
	public List<Actualite> getListeActualite();
	
	/**
	 * Paged form of getListeActualite; the no-argument form takes no page number.
	 */
	public List<Actualite> getListeActualite(int numPage);
	
	public boolean testInternetConnexion();
	
	public String getCountRequete(String url);
	
	public PubAutoPromo getPubAutoPromo();
	
	public void postAnnonceStatsEmail(int idAnnonce);
	
	public void postAnnonceStatsTel(int idAnnonce);
	
	/**
	 * The target id here is a long, while the lookup methods take int ids. The result comes back
	 * as a String.
	 */
	public String postEmailAnnonce(
			long idAnnonce, String nom, String tel,
			String email, String idDepartement, String message);
	
	public String postEmailClient(
			long idClient, String nom, String tel,
			String email, String idDepartement, String message);
	
	/**
	 * Alert fields arrive as a string map, such as the one Requete.getAlerteFromFormAnnonce
	 * builds, together with a jeton string.
	 */
	public String postInsertionAlerte(
			HashMap<String, String> parametres, String jeton);
	
	public String postSuppressionAlerte(String idAlerte, String jeton);
	
	public List<Alerte> getListeAlertes(String regIdentifiant);
}
