/*
 * Holds one row of an ad list: id, vehicle description, mileage, location, photo link and price.
 * Everything is set once in the constructor and read through getters, and there are no setters.
 * Year and price stay as the text given, while mileage is an int.
 */
package com.fenrivex.modele.concreteEntities;

/** 
 * Entity class of Annonce (one row of a list of ads)
 * 
 * */
public class Annonce {

	/*----------------------------------------------
	 * 				Attributs
	 ----------------------------------------------*/
	private int idAnnonces;
	private String categorie;
	private String marque;
	private String serie;
	private String finition;
	private String energie;
	private String annee;
	/**
	 * An int, unlike the other numeric values here, so the caller has to parse it before building
	 * the row.
	 */
	private int kilometrage;
	private String departement;
	private String departement_num;
	private String lienPhoto;
	/**
	 * Kept as text, so no numeric check is made on it.
	 */
	private String prix;

	/*----------------------------------------------
	 * 				Constructeur
	 ----------------------------------------------*/
	/**
	 * The price comes last, after the photo link, as ModelXML passes it. Every String may be null
	 * (the "Plus d'annonces" row only has an id of -1 and a marque).
	 */
	public Annonce(int idAnnonces, String categorie, String marque,
			String serie, String finition, String energie, String annee,
			int kilometrage, String departement, String departement_num,
			String lienPhoto, String prix) {
		super();
		this.idAnnonces = idAnnonces;
		this.categorie = categorie;
		this.marque = marque;
		this.serie = serie;
		this.finition = finition;
		this.energie = energie;
		this.annee = annee;
		this.kilometrage = kilometrage;
		this.departement = departement;
		this.departement_num = departement_num;
		this.lienPhoto = lienPhoto;
		this.prix = prix;
	}

	/*----------------------------------------------
	 * 				Getters
	 ----------------------------------------------*/
	public int getIdAnnonces() {
		return idAnnonces;
	}

	public String getMarque() {
		return marque;
	}

	public String getSerie() {
		return serie;
	}

	public String getFinition() {
		return finition;
	}

	public String getAnnee() {
		return annee;
	}

	public int getKilometrage() {
		return kilometrage;
	}

	public String getLienPhoto() {
		return lienPhoto;
	}

	public String getPrix() {
		return prix;
	}

}
