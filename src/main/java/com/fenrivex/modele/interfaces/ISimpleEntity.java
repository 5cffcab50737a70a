/*
 * Requires Parcelable implementers to also expose an int from getId and a String from getNom.
 */
package com.fenrivex.modele.interfaces;

import android.os.Parcelable;

public interface ISimpleEntity extends Parcelable
{
	int getId();
	
	String getNom();
}
