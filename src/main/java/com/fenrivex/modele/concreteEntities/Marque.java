/*
 * A car make with an id and a name, implementing ISimpleEntity and Parcelable so it can travel in
 * an Intent or a Bundle. The parcel holds one two-string array, the id as text and then the name.
 * writeToParcel writes it, and the Parcel constructor reads it back through CREATOR. toString
 * gives the bare name, for display in list widgets.
 */
package com.fenrivex.modele.concreteEntities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrivex.modele.interfaces.ISimpleEntity;

/** Entity class of Marque (Parcelable)
 * 
 * */
public class Marque implements ISimpleEntity {

	/*----------------------------------------------
	 * 					Attributes 
	 ----------------------------------------------*/
	private int idMarque;
	private String nomMarque;

	/*----------------------------------------------
	 * 					Constructor 
	 ----------------------------------------------*/

	@Override
	public int getId(){
		return idMarque;
	}

	@Override
	public String getNom(){
		return nomMarque;
	}

	public Marque(int idMarque, String nomMarque) {
		super();
		this.idMarque = idMarque;
		this.nomMarque = nomMarque;
	}

	/*----------------------------------------------
	 * 					toString
	 ----------------------------------------------*/
	@Override
	public String toString() {
		// Only the name, so anything that displays the object through toString shows the name.
		return nomMarque;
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
		// Both fields are written as one two-element String array, with the id turned into text.
		// The Parcel constructor reads them back in this same order.
		dest.writeStringArray(new String[] { String.valueOf(idMarque),
				nomMarque });
	}

	public static final Parcelable.Creator<Marque> CREATOR = new Parcelable.Creator<Marque>() {
		@Override
		public Marque createFromParcel(Parcel source) {
			return new Marque(source); // using parcelable constructor
		}

		@Override
		public Marque[] newArray(int size) {
			// Lets Android allocate typed arrays when it unparcels a Marque[].
			return new Marque[size];
		}
	};

	public Marque(Parcel in) {
		// The length must equal the two elements written, because readStringArray fills this array
		// in place.
		String[] data = new String[2];

		in.readStringArray(data);
		// Index 0 holds the id, written as text by writeToParcel.
		this.idMarque = Integer.parseInt(data[0]);
		// The name comes back exactly as written, null included.
		this.nomMarque = data[1];
	}
}
