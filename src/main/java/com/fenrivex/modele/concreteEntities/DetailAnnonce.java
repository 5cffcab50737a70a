/*
 * Carries everything the ad detail screen shows: about twenty vehicle fields kept as text, the
 * list of photo URLs, and the seller as a Client. The constructor sets every value once and the
 * getters expose them. Nothing is parsed, checked or copied, so km, prix or co2 arrive exactly as
 * given and the photos list is the caller's own list.
 */
package com.fenrivex.modele.concreteEntities;

import java.util.List;

/** 
 * Entity class of DetailAnnonce (one ad with its photos and its seller)
 * 
 * */
public class DetailAnnonce {

	/*----------------------------------------------
	 * 				Attributs
	 ----------------------------------------------*/
	private String categorie;
	private String marque;
	private String serie;
	private String finition;
	private String energie;
	private String transmission;
	/**
	 * Text here, unlike Annonce, where the mileage is an int.
	 */
	private String km;
	private String prix;
	private String annee;
	private String puissance_din;
	private String puissance_fisc;
	private String co2;
	private String nb_portes;
	private String couleur_ext;
	private String couleur_int;
	private String garantie;
	private String reference;
	private String descriptif;
	/**
	 * Kept as given: the detail screen casts it back to ArrayList, which is what ModelXML passes.
	 */
	private List<String> photos;
	/**
	 * Its fields are null for every name that Client's string constructor did not find.
	 */
	private Client client;

	/*----------------------------------------------
	 * 				Constructeur
	 ----------------------------------------------*/
	public DetailAnnonce(String categorie, String marque, String serie,
			String finition, String energie, String transmission, String km,
			String prix, String annee, String puissance_din,
			String puissance_fisc, String co2, String nb_portes,
			String couleur_ext, String couleur_int, String garantie,
			String reference, String descriptif, List<String> photos,
			Client client) {
		// The parameters follow the field order exactly. With twenty String parameters in a row, a
		// swapped argument still compiles without error.
		super();
		this.categorie = categorie;
		this.marque = marque;
		this.serie = serie;
		this.finition = finition;
		this.energie = energie;
		this.transmission = transmission;
		this.km = km;
		this.prix = prix;
		this.annee = annee;
		this.puissance_din = puissance_din;
		this.puissance_fisc = puissance_fisc;
		this.co2 = co2;
		this.nb_portes = nb_portes;
		this.couleur_ext = couleur_ext;
		this.couleur_int = couleur_int;
		this.garantie = garantie;
		this.reference = reference;
		this.descriptif = descriptif;
		this.photos = photos;
		this.client = client;
	}

	/*----------------------------------------------
	 * 				Getters
	 ----------------------------------------------*/
	public String getCategorie() {
		return categorie;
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

	public String getEnergie() {
		return energie;
	}

	public String getTransmission() {
		return transmission;
	}

	public String getKm() {
		return km;
	}

	public String getPrix() {
		return prix;
	}

	public String getAnnee() {
		return annee;
	}

	public String getPuissance_din() {
		return puissance_din;
	}

	public String getPuissance_fisc() {
		return puissance_fisc;
	}

	public String getCo2() {
		return co2;
	}

	public String getNb_portes() {
		return nb_portes;
	}

	public String getCouleur_ext() {
		return couleur_ext;
	}

	public String getCouleur_int() {
		return couleur_int;
	}

	public String getGarantie() {
		return garantie;
	}

	public String getDescriptif() {
		return descriptif;
	}

	public List<String> getPhotos() {
		// Returns the stored list itself, so a change made through it also changes this object's
		// list.
		return photos;
	}

	public Client getClient() {
		return client;
	}

}
