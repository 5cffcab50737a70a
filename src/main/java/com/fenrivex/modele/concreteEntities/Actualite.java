/*
 * Holds one news item: id, title, HTML text, tag list, date, photo link and category. The
 * constructor sets them all once, the getters read them, and there are no setters.
 */
package com.fenrivex.modele.concreteEntities;

import java.util.List;

/** 
 * Entity class of Actualite (one news item of the list)
 * 
 * */
public class Actualite {

	/*----------------------------------------------
	 * 				Attributs
	 ----------------------------------------------*/
	private int idActualite;
	private String titre;
	/**
	 * HTML text, shown through Html.fromHtml.
	 */
	private String texte;
	/**
	 * Null for the "Plus d'actualités" row.
	 */
	private List<String> tags;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String date;
	private String photo;
	private String categorie;

	/*----------------------------------------------
	 * 				Constructeur
	 ----------------------------------------------*/
	public Actualite(int idActualite, String titre, String texte,
			List<String> tags, String date, String photo, String categorie) {
		super();
		// The fields are stored as given, with no copying and no null checks, so the tags list is
		// the caller's own list.
		this.idActualite = idActualite;
		this.titre = titre;
		this.texte = texte;
		this.tags = tags;
		this.date = date;
		this.photo = photo;
		this.categorie = categorie;
	}

	/*----------------------------------------------
	 * 				Getters
	 ----------------------------------------------*/
	public int getIdActualite() {
		return idActualite;
	}

	public String getTitre() {
		return titre;
	}

	public String getTexte() {
		return texte;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getDate() {
		return date;
	}

	public String getPhoto() {
		return photo;
	}

	public String getCategorie() {
		return categorie;
	}

}
