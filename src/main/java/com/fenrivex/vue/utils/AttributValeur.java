/*
 * A pair of strings that cannot be changed after the constructor sets them. It has no equals or
 * hashCode, so two pairs holding the same text count as different keys in maps and sets.
 */
package com.fenrivex.vue.utils;

/**
 * A pair of Strings. In Requete the attribut is the value sent to the server and the valeur the
 * label to display; on the ad detail screen the attribut is the row label and the valeur its
 * text. Either may be null.
 */
public class AttributValeur {
	
	private String attribut;
	private String valeur;
	
	public AttributValeur(String attribut, String valeur) {
		this.attribut = attribut;
		this.valeur = valeur;
	}
	
	public String getAttribut() {
		return attribut;
	}
	
	public String getValeur() {
		return valeur;
	}
}
