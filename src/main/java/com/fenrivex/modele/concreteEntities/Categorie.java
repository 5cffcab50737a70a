/*
 * A category with an id and a name, usable as an ISimpleEntity and able to pass between activities
 * in a Parcel. writeToParcel and the Parcel constructor must agree on one layout: a two-string
 * array with the id first and the name second. CREATOR connects that constructor to Android's
 * unparceling. toString gives the bare name, so list widgets show it directly.
 */
package com.fenrivex.modele.concreteEntities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrivex.modele.interfaces.ISimpleEntity;

/** Entity class of Categorie (Parcelable)
 * 
 * */
public class Categorie implements ISimpleEntity {

	/*----------------------------------------------
	 * 					Attributes 
	 ----------------------------------------------*/
	private int idCategorie;
	private String nomCategorie;

	/*----------------------------------------------
	 * 					Constructor 
	 ----------------------------------------------*/

	@Override
	public int getId(){
		return idCategorie;
	}

	@Override
	public String getNom(){
		return nomCategorie;
	}

	public Categorie(int idCategorie, String nomCategorie) {
		super();
		this.idCategorie = idCategorie;
		this.nomCategorie = nomCategorie;
	}

	/*----------------------------------------------
	 * 					toString
	 ----------------------------------------------*/
	@Override
	public String toString() {
		// Only the name, so anything that displays the object through toString shows the name.
		return nomCategorie;
	}

	/*----------------------------------------------
	 * 					Parcelable
	 ----------------------------------------------*/
	@Override
	public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both fields are written as one two-element String array, with the id turned into text.
		// The Parcel constructor reads them back in this same order.
		dest.writeStringArray(new String[] { String.valueOf(idCategorie),
				nomCategorie });
	}

	public static final Parcelable.Creator<Categorie> CREATOR = new Parcelable.Creator<Categorie>() {
		@Override
		public Categorie createFromParcel(Parcel source) {
			return new Categorie(source); // using parcelable constructor
		}

		@Override
		public Categorie[] newArray(int size) {
			// Lets Android allocate typed arrays when it unparcels a Categorie[].
			return new Categorie[size];
		}
	};

	public Categorie(Parcel in) {
		// The length must equal the two elements written, because readStringArray fills this array
		// in place.
		String[] data = new String[2];

		in.readStringArray(data);
		// Index 0 holds the id, written as text by writeToParcel.
		this.idCategorie = Integer.parseInt(data[0]);
		this.nomCategorie = data[1];
	}
}
