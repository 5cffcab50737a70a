/*
 * Holds the criteria of one alert as eight strings, set together by the constructor and read or
 * changed one by one through getters and setters. No field is parsed or checked, so values such as
 * km_max, annee_min and prix_max stay as raw text and may be null.
 */
package com.fenrivex.modele.concreteEntities;

/** 
 * Entity class of Alerte
 * 
 * */
public class Alerte{
	
	/*----------------------------------------------
	 * 				Attributs
	 ----------------------------------------------*/
	private String idAlerte;
	private String marque;
	private String serie;
	private String energie;
	private String categorie;	
	/**
	 * Kept as a String like every field; callers must parse it before comparing it as a number.
	 */
	private String km_max;
	private String annee_min;
	private String prix_max;
	
	/*----------------------------------------------
	 * 				Getters/Setters
	 ----------------------------------------------*/
	public Alerte(String idAlerte, String marque, String serie, String energie, String categorie, 
			String km_max, String annee_min, String prix_max) {
		super();
		this.idAlerte = idAlerte;
		this.marque = marque;
		this.serie = serie;
		this.energie = energie;
		this.categorie = categorie;
		this.km_max = km_max;
		this.annee_min = annee_min;
		this.prix_max = prix_max;
	}
	
	public String getIdAlerte() {
		return idAlerte;
	}
	public void setIdAlerte(String idAlerte) {
		this.idAlerte = idAlerte;
	}
	public String getMarque() {
		return marque;
	}
	public void setMarque(String marque) {
		this.marque = marque;
	}
	public String getSerie() {
		return serie;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	public String getEnergie() {
		return energie;
	}
	public void setEnergie(String energie) {
		this.energie = energie;
	}
	public String getCategorie() {
		return categorie;
	}
	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}
	public String getKm_max() {
		return km_max;
	}
	public void setKm_max(String km_max) {
		this.km_max = km_max;
	}
	public String getAnnee_min() {
		return annee_min;
	}
	public void setAnnee_min(String annee_min) {
		this.annee_min = annee_min;
	}
	public String getPrix_max() {
		return prix_max;
	}
	public void setPrix_max(String prix_max) {
		this.prix_max = prix_max;
	}

	@Override
	public String toString() {
		// Lists all eight fields by name; for example, an alert with idAlerte "4" and the rest
		// null gives "Alerte [idAlerte=4, marque=null, ...]".
		return "Alerte [idAlerte=" + idAlerte + ", marque=" + marque
				+ ", serie=" + serie + ", energie=" + energie + ", categorie="
				+ categorie + ", km_max=" + km_max + ", annee_min="
				+ annee_min + ", prix_max=" + prix_max + "]";
	}
	
}
