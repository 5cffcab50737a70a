/*
 * Extends Client with three more strings, horaires, services and distributeur, on top of the
 * thirteen values that Client's constructor takes. One constructor sets all sixteen; the other
 * passes the thirteen to Client and leaves the three extra fields null until their setters are
 * called. toString appends the extra fields to Client's own text.
 */
package com.fenrivex.modele.concreteEntities;

public class ClientDetail extends Client {

	private String horaires;
	private String services;
	private String distributeur;
	
	
	/*----------------------------------------------------------
	 * 					Constructeurs
	 ----------------------------------------------------------*/
	
	public ClientDetail(int idClient, String contrat, String nom,
			String adresse, String cp, String ville, String tel1, String tel2,
			String email, String contact, String departement,
			String departement_num, String image, String horaires,
			String services, String distributeur) {
		super(idClient, contrat, nom, adresse, cp, ville, tel1, tel2, email, contact,
				departement, departement_num, image);
		this.horaires = horaires;
		this.services = services;
		this.distributeur = distributeur;
	}
	
	/**
	 * For callers without the extra details; on objects built this way, getHoraires, getServices
	 * and getDistributeur return null until set.
	 */
	public ClientDetail(int idClient, String contrat, String nom,
			String adresse, String cp, String ville, String tel1, String tel2,
			String email, String contact, String departement,
			String departement_num, String image) {
		super(idClient, contrat, nom, adresse, cp, ville, tel1, tel2, email, contact,
				departement, departement_num, image);
	}

	
	/*----------------------------------------------------------
	 * 					Getteurs & Setteurs
	 ----------------------------------------------------------*/
	
	public String getHoraires() {
		return horaires;
	}
	public void setHoraires(String horaires) {
		this.horaires = horaires;
	}
	public String getServices() {
		return services;
	}
	public void setServices(String services) {
		this.services = services;
	}
	public String getDistributeur() {
		return distributeur;
	}
	public void setDistributeur(String distributeur) {
		this.distributeur = distributeur;
	}
	
	
	/*----------------------------------------------------------
	 * 					Autre
	 ----------------------------------------------------------*/
	
	@Override
	public String toString() {
		// Puts the three extra fields on a new line after Client's toString output, which is kept
		// unchanged.
		return super.toString() + "\nClientDetail [horaires=" + horaires
				+ ", services=" + services + ", distributeur=" + distributeur
				+ "]";
	}
	
}
