/*
 * Reads the string stored under "registration_id" in the "ANNONCE_AUTO" shared preferences,
 * returning an empty string when none is stored. Nothing in this class writes it.
 */
package com.fenrivex.modele.local;

import android.content.Context;
import android.content.SharedPreferences;

public class MonJeton
{
	private static final String PREFERENCES_NAME = "ANNONCE_AUTO";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	
	public static String getRegistrationId(Context aContext)
	{
		SharedPreferences settings =
				aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(PROPERTY_REG_ID, "");
	}
}
