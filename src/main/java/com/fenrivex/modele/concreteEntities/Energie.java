/*
 * Pairs an int id with a name and exposes them through ISimpleEntity's getId and getNom. The
 * object can be written to an Android Parcel and rebuilt from one through CREATOR. Both values
 * travel as one two-element string array, so the reading constructor must mirror writeToParcel.
 */
package com.fenrivex.modele.concreteEntities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrivex.modele.interfaces.ISimpleEntity;

/** Entity class of Energie (Parcelable)
 * 
 * */
public class Energie implements ISimpleEntity {

	/*----------------------------------------------
	 * 					Attributes 
	 ----------------------------------------------*/
	private int idEnergie;
	private String nomEnergie;

	/*----------------------------------------------
	 * 					Constructor 
	 ----------------------------------------------*/

	@Override
	public int getId(){
		return idEnergie;
	}

	@Override
	public String getNom(){
		return nomEnergie;
	}

	public Energie(int idEnergie, String nomEnergie) {
		super();
		this.idEnergie = idEnergie;
		this.nomEnergie = nomEnergie;
	}

	
	/*----------------------------------------------
	 * 					Getters /Setters 
	 ----------------------------------------------*/

	public void setIdEnergie(int idEnergie) {
		this.idEnergie = idEnergie;
	}

	public void setNomEnergie(String nomEnergie) {
		this.nomEnergie = nomEnergie;
	}

	/*----------------------------------------------
	 * 					toString
	 ----------------------------------------------*/
	@Override
	public String toString() {
		// Returns the name alone, for example "Diesel", without the id.
		return nomEnergie;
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
		// The id is written as decimal text; for example, idEnergie 2 and name "Diesel" give ["2",
		// "Diesel"].
		dest.writeStringArray(new String[] { String.valueOf(idEnergie),
				nomEnergie });
	}

	public static final Parcelable.Creator<Energie> CREATOR = new Parcelable.Creator<Energie>() {
		@Override
		public Energie createFromParcel(Parcel source) {
			return new Energie(source); // using parcelable constructor
		}

		@Override
		public Energie[] newArray(int size) {
			return new Energie[size];
		}
	};

	/**
	 * Reads the array back into a buffer of length 2, the length written above, and parseInt turns
	 * "2" back into 2; a non-numeric first element throws NumberFormatException.
	 */
	public Energie(Parcel in) {
		String[] data = new String[2];

		in.readStringArray(data);
		this.idEnergie = Integer.parseInt(data[0]);
		this.nomEnergie = data[1];
	}
}
