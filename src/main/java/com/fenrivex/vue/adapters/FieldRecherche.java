/*
 * Mutable holder for one search field: the id of the activity to launch, a field name, its value
 * and a string id. All four are set by the constructor and can be changed later through setters.
 */
package com.fenrivex.vue.adapters;

public class FieldRecherche {
	private int idActivityToLaunch;
	private String nomChamp;
	private String valueChamps;
	private String stringIdChamps;
	
	public int getIdActivityToLaunch() {
		return idActivityToLaunch;
	}
	
	public void setIdActivityToLaunch(int idActivityToLaunch) {
		this.idActivityToLaunch = idActivityToLaunch;
	}
	
	public String getNomChamp() {
		return nomChamp;
	}
	
	public void setNomChamp(String nomChamp) {
		this.nomChamp = nomChamp;
	}
	
	public String getValueChamps() {
		return valueChamps;
	}
	
	public void setValueChamps(String valueChamps) {
		this.valueChamps = valueChamps;
	}

	public String getStringIdChamps() {
		return stringIdChamps;
	}
	
	public void setStringIdChamps(String stringIdChamps) {
		this.stringIdChamps = stringIdChamps;
	}
	
	/**
	 * The parameter StringIdChamps fills the stringIdChamps field. No argument is checked, so null
	 * strings are stored as given.
	 */
	public FieldRecherche(int idActivityToLaunch, String nomChamp, String valueChamps, String StringIdChamps) {
		this.idActivityToLaunch = idActivityToLaunch;
		this.nomChamp = nomChamp;
		this.valueChamps = valueChamps;
		this.stringIdChamps = StringIdChamps;
	}
}
