/*
 * Holds three strings, a link and two image links with one field per size in the names. The
 * constructor sets all three together, and getters and setters then read or replace them one by
 * one, with no checks on their content.
 */
package com.fenrivex.modele.concreteEntities;

public class PubAutoPromo {
	
	/*-----------------------------------------
	 * 					Attributs
	 -----------------------------------------*/
	
	private String lien;
	private String lienImage320x568;
	private String lienImage320x480;
	
	/*-----------------------------------------
	 * 					Getters/Setters
	 -----------------------------------------*/
	
	public String getLien() {
		return lien;
	}
	public void setLien(String lien) {
		this.lien = lien;
	}
	public String getLienImage320x568() {
		return lienImage320x568;
	}
	public void setLienImage320x568(String lienImage320x568) {
		this.lienImage320x568 = lienImage320x568;
	}
	public String getLienImage320x480() {
		return lienImage320x480;
	}
	public void setLienImage320x480(String lienImage320x480) {
		this.lienImage320x480 = lienImage320x480;
	}

	
	/*-----------------------------------------
	 * 					Constructeur
	 -----------------------------------------*/
	
	public PubAutoPromo(String lien, String lienImage320x568,
			String lienImage320x480) {
		// Stores each argument as given, keeping null values.
		super();
		this.lien = lien;
		this.lienImage320x568 = lienImage320x568;
		this.lienImage320x480 = lienImage320x480;
	}
	
	
}
