/*
 * Stores a set of long ids in the "ANNONCE_AUTO" shared preferences as one string, along with the
 * date of the last save. Loading splits that string and parses each non-empty piece. Saving
 * rewrites the whole string and stamps today's date. Callers therefore load the set, change it and
 * save it back. The same preference file holds other keys that other classes in this package use.
 */
package com.fenrivex.modele.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MesAnnoncesAlertes
{
	private static final String PREFERENCES_NAME = "ANNONCE_AUTO";
	
	private static final String ANNONCES_ALERTES = "annonces_alertes";
	
	private static final String ANNONCES_ALERTES_DATETIME = "annonces_alertes_datetime";
	
	/**
	 * Each id is followed by this separator, so a stored value looks like "12;40;". split drops
	 * the trailing empty piece.
	 */
	private static final String SEPARATOR = ";";
	
	public static Set<Long> loadMesAnnoncesAlertes(Context aContext)
	{
		Set<Long> mesAnnoncesAlertes = new HashSet<Long>();
		SharedPreferences settings =
				aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String mesFavorisString = settings.getString(ANNONCES_ALERTES, "");
		
		Set<String> mesAnnoncesAlertesStringsSet =
				new HashSet<String>(Arrays.asList(mesFavorisString.split(SEPARATOR)));
		
		for (String annonceAlertesString : mesAnnoncesAlertesStringsSet)
		{
			// An empty stored value splits into one empty piece, which is skipped here. A
			// non-numeric piece would throw NumberFormatException.
			if (annonceAlertesString.length() == 0) continue;
			mesAnnoncesAlertes.add(Long.valueOf(annonceAlertesString));
		}
		
		return mesAnnoncesAlertes;
	}
	
	public static void saveMesAnnoncesAlertes(
			Context aContext,
			Set<Long> mesAnnoncesAlertes)
	{
		SharedPreferences settings =
				aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The date is kept as day/month/year text in the default locale, not as a timestamp.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Date date = new Date();
		
		StringBuilder stringBuilder = new StringBuilder();
		for (Long annonceAlertes : mesAnnoncesAlertes)
		{
			stringBuilder.append(String.valueOf(annonceAlertes)).append(SEPARATOR);
		}
		editor.putString(ANNONCES_ALERTES, stringBuilder.toString());
		editor.putString(ANNONCES_ALERTES_DATETIME, dateFormat.format(date));
		
		// commit writes synchronously, so the ids and the date are stored before this returns.
		editor.commit();
	}
	
	public static boolean isInMesAnnoncesAlertes(Context aContext, Long idAnnonce)
	{
		Set<Long> mesFavoris = loadMesAnnoncesAlertes(aContext);
		return mesFavoris.contains(idAnnonce);
	}
	
	/**
	 * Returns the date text of the last save, or an empty string if nothing was ever saved.
	 */
	public static String getDatetimeString(Context aContext)
	{
		SharedPreferences settings =
				aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(ANNONCES_ALERTES_DATETIME, "");
	}
}
