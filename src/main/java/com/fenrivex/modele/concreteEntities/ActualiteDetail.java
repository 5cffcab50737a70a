/*
 * Adds a video link to a news item for the detail screen. The base fields go to Actualite's
 * constructor and only the video is stored here.
 */
package com.fenrivex.modele.concreteEntities;

import java.util.List;

/**
 * An Actualite with its video link added on top of the base fields.
 */
public class ActualiteDetail extends Actualite {

	/**
	 * Link to the video; null or empty when the news item has none.
	 */
	private String video;

	/*----------------------------------------------
	 * 				Constructeur
	 ----------------------------------------------*/
	/**
	 * The video comes between the photo and the categorie, as ModelXML passes it.
	 */
	public ActualiteDetail(int idActualite, String titre, String texte,
			List<String> tags, String date, String photo, String video,
			String categorie) {
		// Passes the seven shared fields in Actualite's own order, which has no slot for the
		// video.
		super(idActualite, titre, texte, tags, date, photo, categorie);
		this.video = video;
	}

	/*----------------------------------------------
	 * 				Getters
	 ----------------------------------------------*/
	public String getVideo() {
		return video;
	}

}
