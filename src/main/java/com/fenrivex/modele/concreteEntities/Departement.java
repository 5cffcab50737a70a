/*
 * Holds a number, an id and a name as strings, set by the constructor or the setters, and formats
 * itself as number and name.
 */
package com.fenrivex.modele.concreteEntities;

/** 
 * Entity class of Departement
 * 
 * */
public class Departement {

	/*----------------------------------------------
	 * 					Attributs
	 ----------------------------------------------*/
	
	private String numeroDep;
	private String idDep;
	private String nomDep;
	
	
	/*----------------------------------------------
	 * 				Getters/Setters
	 ----------------------------------------------*/
	
	public String getNumeroDep() {
		return numeroDep;
	}
	public void setNumeroDep(String numeroDep) {
		this.numeroDep = numeroDep;
	}
	public String getIdDep() {
		return idDep;
	}
	public void setIdDep(String idDep) {
		this.idDep = idDep;
	}
	public String getNomDep() {
		return nomDep;
	}
	public void setNomDep(String nomDep) {
		this.nomDep = nomDep;
	}
	
	public Departement(String numeroDep, String idDep, String nomDep) {
		super();
		this.numeroDep = numeroDep;
		this.idDep = idDep;
		this.nomDep = nomDep;
	}
	
	@Override
	public String toString() {
		// Joins number and name with " - "; for example, numeroDep "33" and nomDep "Gironde" give
		// "33 - Gironde", and idDep is left out of the text.
		return numeroDep + " - " + nomDep;
	}
	
}
