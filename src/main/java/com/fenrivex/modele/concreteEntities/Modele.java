/*
 * Stores an int idSerie and a String nomSerie, which ISimpleEntity's getId and getNom return. It
 * flattens them into an Android Parcel as one two-string array, which CREATOR feeds back to the
 * Parcel constructor.
 */
package com.fenrivex.modele.concreteEntities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrivex.modele.interfaces.ISimpleEntity;

/** Entity class of Modele (Parcelable)
 * 
 * */
public class Modele implements ISimpleEntity {

	/*----------------------------------------------
	 * 					Attributes 
	 ----------------------------------------------*/
	private int idSerie;
	private String nomSerie;

	/*----------------------------------------------
	 * 					Constructor 
	 ----------------------------------------------*/

	@Override
	public int getId(){
		return idSerie;
	}

	@Override
	public String getNom(){
		return nomSerie;
	}

	public Modele(int idSerie, String nomSerie) {
		super();
		this.idSerie = idSerie;
		this.nomSerie = nomSerie;
	}

	
	/*----------------------------------------------
	 * 					Getters /Setters 
	 ----------------------------------------------*/

	public void setIdSerie(int idSerie) {
		this.idSerie = idSerie;
	}

	public void setNomSerie(String nomSerie) {
		this.nomSerie = nomSerie;
	}

	/*----------------------------------------------
	 * 					toString
	 ----------------------------------------------*/
	@Override
	public String toString() {
		// Only nomSerie is returned, so text built from this object shows the name and hides the
		// id.
		return nomSerie;
	}

	/*----------------------------------------------
	 * 					Parcelable
	 ----------------------------------------------*/
	@Override
	public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: index 0 holds the id as text and index 1 the name; for example, idSerie
		// 15 and nomSerie "X" give ["15", "X"].
		dest.writeStringArray(new String[] { String.valueOf(idSerie),
				nomSerie });
	}

	public static final Parcelable.Creator<Modele> CREATOR = new Parcelable.Creator<Modele>() {
		@Override
		public Modele createFromParcel(Parcel source) {
			return new Modele(source); // using parcelable constructor
		}

		@Override
		public Modele[] newArray(int size) {
			return new Modele[size];
		}
	};

	/**
	 * Must read the same two-element layout that writeToParcel produced; Integer.parseInt restores
	 * idSerie, so "15" becomes 15.
	 */
	public Modele(Parcel in) {
		String[] data = new String[2];

		in.readStringArray(data);
		this.idSerie = Integer.parseInt(data[0]);
		this.nomSerie = data[1];
	}
}
