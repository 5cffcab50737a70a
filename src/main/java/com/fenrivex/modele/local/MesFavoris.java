/*
 * Keeps a set of long ids under the "favoris" key in the "ANNONCE_AUTO" shared preferences, with
 * each id followed by a semicolon. No state is held in memory: each public call reloads the set
 * from preferences. Toggling loads the set, flips one id and writes the whole set back.
 */
package com.fenrivex.modele.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MesFavoris
{
	private static final String PREFERENCES_NAME = "ANNONCE_AUTO";
	
	private static final String FAVORIS = "favoris";
	
	private static final String SEPARATOR = ";";
	
	public static Set<Long> loadMesFavoris(Context aContext)
	{
		Set<Long> mesFavoris = new HashSet<Long>();
		SharedPreferences settings =
				aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String mesFavorisString = settings.getString(FAVORIS, "");
		
		Set<String> mesFavorisStringsSet =
				new HashSet<String>(Arrays.asList(mesFavorisString.split(SEPARATOR)));
		
		for (String favoriString : mesFavorisStringsSet)
		{
			// An empty stored value splits into a single empty piece, skipped here.
			if (favoriString.length() == 0) continue;
			mesFavoris.add(Long.valueOf(favoriString));
		}
		
		return mesFavoris;
	}
	
	/**
	 * Toggles an id by removing it if present or adding it otherwise, then saves. Returns true
	 * when the id is now in the set. For example, toggling 7 in {3} stores {3,7} and returns true.
	 */
	public static boolean setUnsetFavori(Context aContext, Long idAnnonce)
	{
		Set<Long> mesFavoris = loadMesFavoris(aContext);
		
		boolean isFavoris = mesFavoris.contains(idAnnonce);
		
		if (isFavoris)
		{
			mesFavoris.remove(idAnnonce);
		}
		else
		{
			mesFavoris.add(idAnnonce);
		}
		
		saveMesFavoris(aContext, mesFavoris);
		
		return !isFavoris;
	}
	
	public static boolean isInFavori(Context aContext, Long idAnnonce)
	{
		Set<Long> mesFavoris = loadMesFavoris(aContext);
		return mesFavoris.contains(idAnnonce);
	}
	
	protected static void saveMesFavoris(Context aContext, Set<Long> mesFavoris)
	{
		SharedPreferences settings =
				aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		StringBuilder stringBuilder = new StringBuilder();
		// Set iteration order is unspecified, so the stored order of ids may differ between saves.
		for (Long longFavori : mesFavoris)
		{
			stringBuilder.append(String.valueOf(longFavori)).append(SEPARATOR);
		}
		editor.putString(FAVORIS, stringBuilder.toString());
		
		editor.commit();
	}
}
