/*
 * Describes a professional seller, built either from thirteen explicit values or by parsing the
 * single string that ModelXML.getClientByTagName produces. The string constructor splits on
 * SPLIT_CHAR and gathers the "name=value" pieces into a map. It then copies the known names into
 * the fields, so the order of the pieces and any unknown names make no difference. An instance
 * cannot be changed once built, and toString dumps every field for logs.
 */
package com.fenrivex.modele.concreteEntities;

import java.util.HashMap;
import java.util.Map;

/**
 * Entity class of Client (a professional seller)
 * 
 * */
public class Client {

	/**
	 * Separator put by ModelXML.getClientByTagName before every "name=value" piece.
	 */
	private static final String SPLIT_CHAR = "SPLIT_CHAR1_SPLIT_CHAR2";
	
	/*----------------------------------------------------------
	 * 					Attributs
	 ----------------------------------------------------------*/
	
	private int idClient;
	private String contrat;
	private String nom;
	private String adresse;
	private String cp;
	private String ville;
	private String tel1;
	private String tel2;
	private String email;
	private String contact;
	private String departement;
	private String departement_num;
	private String image;
	
	
	/*----------------------------------------------------------
	 * 					Constructeurs
	 ----------------------------------------------------------*/
	
	public Client(int idClient, String contrat, String nom, String adresse,
			String cp, String ville, String tel1, String tel2, String email,
			String contact, String departement, String departement_num,
			String image) {
		super();
		this.idClient = idClient;
		this.contrat = contrat;
		this.nom = nom;
		this.adresse = adresse;
		this.cp = cp;
		this.ville = ville;
		this.tel1 = tel1;
		this.tel2 = tel2;
		this.email = email;
		this.contact = contact;
		this.departement = departement;
		this.departement_num = departement_num;
		this.image = image;
	}
	
	/**
	 * Reads the string built by ModelXML.getClientByTagName, e.g.
	 * "SPLIT_CHAR1_SPLIT_CHAR2id=7SPLIT_CHAR1_SPLIT_CHAR2nom=Garage X".
	 * The first piece is empty and the whitespace of the XML gives "#text=" pieces; both are
	 * ignored like any unknown name. A value may itself hold '=', so only the first one splits.
	 * A field absent from the string stays null, and a missing or empty id gives 0.
	 */
	public Client(String clientString) {
		super();
		// When a name appears twice, the later piece wins, because put replaces the earlier value.
		Map<String, String> valeurs = new HashMap<String, String>();
		// String.split takes a regular expression, but this separator holds only letters, digits
		// and underscores, so it matches literally. split also drops trailing empty pieces.
		for (String piece : clientString.split(SPLIT_CHAR)) {
			int egal = piece.indexOf('=');
			// egal > 0 rejects pieces with no '=' (-1) and pieces that start with it (0), which
			// would give an empty name. For example, "ville=X" gives egal 5, name "ville" and
			// value "X".
			if (egal > 0) {
				valeurs.put(piece.substring(0, egal), piece.substring(egal + 1));
			}
		}
		
		String id = valeurs.get("id");
		// An id made only of whitespace counts as missing. A non-numeric id throws
		// NumberFormatException out of the constructor.
		if (id != null && id.trim().length() > 0) {
			// Trimmed so that " 7 " parses as 7.
			this.idClient = Integer.parseInt(id.trim());
		}
		this.contrat = valeurs.get("contrat");
		this.nom = valeurs.get("nom");
		this.adresse = valeurs.get("adresse");
		this.cp = valeurs.get("cp");
		this.ville = valeurs.get("ville");
		this.tel1 = valeurs.get("tel1");
		this.tel2 = valeurs.get("tel2");
		this.email = valeurs.get("email");
		this.contact = valeurs.get("contact");
		this.departement = valeurs.get("departement");
		this.departement_num = valeurs.get("departement_num");
		this.image = valeurs.get("image");
	}

	
	/*----------------------------------------------------------
	 * 					Getteurs
	 ----------------------------------------------------------*/
	
	public int getIdClient() {
		return idClient;
	}
	public String getNom() {
		return nom;
	}
	public String getAdresse() {
		return adresse;
	}
	public String getCp() {
		return cp;
	}
	public String getVille() {
		return ville;
	}
	public String getTel1() {
		return tel1;
	}
	public String getTel2() {
		return tel2;
	}
	public String getEmail() {
		return email;
	}
	public String getContact() {
		return contact;
	}
	public String getDepartement() {
		return departement;
	}
	public String getDepartement_num() {
		return departement_num;
	}
	public String getImage() {
		return image;
	}
	
	
	/*----------------------------------------------------------
	 * 					Autre
	 ----------------------------------------------------------*/
	
	/**
	 * Lists every field for logging; a null field prints as "null".
	 */
	@Override
	public String toString() {
		return "Client [idClient=" + idClient + ", contrat=" + contrat
				+ ", nom=" + nom + ", adresse=" + adresse + ", cp=" + cp
				+ ", ville=" + ville + ", tel1=" + tel1 + ", tel2=" + tel2
				+ ", email=" + email + ", contact=" + contact
				+ ", departement=" + departement + ", departement_num="
				+ departement_num + ", image=" + image + "]";
	}
	
}
