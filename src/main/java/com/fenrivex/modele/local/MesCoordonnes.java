/*
 * Reads and writes single string values by key in the "ANNONCE_AUTO" shared preferences. The
 * public constants name keys that callers can pass in.
 */
package com.fenrivex.modele.local;

import android.content.Context;
import android.content.SharedPreferences;

public class MesCoordonnes
{
	private static final String PREFERENCES_NAME = "ANNONCE_AUTO";
	
	public static final String PROPERTY_NOM_CLIENT = "nom";
	
	public static final String PROPERTY_EMAIL_CLIENT = "email";
	
	public static final String PROPERTY_TELEPHONE_CLIENT = "telephone";
	
	public static final String PROPERTY_DEPARTMENT_CLIENT = "idDep";
	
	public static final String PROPERTY_VILLE = "ville";
	
	public static final String PROPERTY_DEPARTEMENT_5DIGITS = "dep5";
	
	
	public MesCoordonnes()
	{
	
	}
	
	/**
	 * Any key may be passed, not only the constants. A key absent from the preferences yields an
	 * empty string rather than null.
	 */
	public static String getItemClient(Context aContext, String aProperty)
	{
		SharedPreferences settings =
				aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(aProperty, "");
	}
	
	/**
	 * Each call commits synchronously on its own, so setting several properties writes the file
	 * once per call.
	 */
	public static void setItemClient(Context aContext, String aProperty, String value)
	{
		SharedPreferences settings =
				aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(aProperty, value);
		editor.commit();
	}
}
