/*
 * Holds query parameters as a map from key to a pair of strings: a value to send and a text to
 * display. It turns them into URL parameter text, a plain key-to-value map, or an alert field map.
 * As a Parcelable, it writes the entry count, then the key, value and display text of each entry.
 * The Parcel constructor reads them back in that same order.
 */
package com.fenrivex.modele.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrivex.vue.utils.AttributValeur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Requete implements Parcelable
{
	private Map<String, AttributValeur> myMap = new HashMap<String, AttributValeur>();
	
	public Requete()
	{
	}
	
	/**
	 * Appends "&key=value" for each entry whose pair is non-null. For example, marque holding (12,
	 * "X") gives "&marque=12". Values are appended as they are, and their order follows the
	 * HashMap.
	 */
	public String getParameters()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, AttributValeur> aValue : myMap.entrySet())
		{
			if (aValue.getValue() != null)
			{
				sb.append("&" + aValue.getKey() + "=" + aValue.getValue().getAttribut());
			}
		}
		
		return sb.toString();
	}
	
	@Override public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(myMap.size());
		
		for (String key : myMap.keySet())
		{
			out.writeString(key);
			// Writes attribut before valeur; the Parcel constructor must read them in this same
			// order.
			out.writeString(myMap.get(key).getAttribut());
			out.writeString(myMap.get(key).getValeur());
		}
	}
	
	public void put(String key, String value, String value2display)
	{
		myMap.put(key, new AttributValeur(value, value2display));
	}
	
	/**
	 * Uses the value itself as the display text.
	 */
	public void put(String key, String value) { put(key, value, value); }
	
	public String get(String key)
	{
		// Returns null both for a missing key and for a key whose value is null.
		return myMap.containsKey(key)
			   ? myMap.get(key).getAttribut()
			   : null;
	}
	
	public String getDisplay(String key)
	{
		return myMap.containsKey(key)
			   ? myMap.get(key).getValeur()
			   : null;
	}
	
	public void remove(String key) { myMap.remove(key); }
	
	public static final Parcelable.Creator<Requete> CREATOR = new Parcelable.Creator<Requete>()
	{
		@Override
		public Requete createFromParcel(Parcel source) { return new Requete(source); }
		
		@Override
		public Requete[] newArray(int size) { return new Requete[size]; }
	};
	
	public Requete(Parcel in)
	{
		int size = in.readInt();
		
		for (int i = 0; i < size; i++)
		{
			String key            = in.readString();
			String value          = in.readString();
			String value2Display  = in.readString();
			myMap.put(key, new AttributValeur(value, value2Display));
		}
	}

    public Map<String,String> getMapMode()
    {
        Map<String,String> returMap = new HashMap<String, String>();

        for(Map.Entry<String,AttributValeur> aEntry : myMap.entrySet())
        {
            returMap.put(aEntry.getKey(),aEntry.getValue().getAttribut());
        }

        return returMap;
    }

    /**
     * Returns true only when marque and serie are present, plus email_autotheque when deep is
     * true. A key counts as present even if its value is null.
     */
    public boolean isAlerteFromFormAnnonce(boolean deep)
    {
        List<String> mandatoryFields = new ArrayList<String>();
        mandatoryFields.add("marque");
        mandatoryFields.add("serie");
        if (deep)
        {
            mandatoryFields.add("email_autotheque");
        }

        for(String s : mandatoryFields)
        {
            if (!myMap.containsKey(s))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Always copies marque and serie, even when null, and each optional key only when set.
     * prix_max is renamed budget and annee_min becomes annee. For example, prix_max=5000 gives
     * budget=5000.
     */
    public HashMap<String,String> getAlerteFromFormAnnonce()
    {
        HashMap<String,String> r = new HashMap<String, String>();
        r.put("marque",get("marque"));
        r.put("serie",get("serie"));
        if(get("categorie") != null)
        {
            r.put("categorie", get("categorie"));
        }

        if(get("prix_max") != null)
        {
            r.put("budget", get("prix_max"));
        }

        if(get("energie") != null)
        {
            r.put("energie",get("energie"));
        }

        if(get("km") != null)
        {
            r.put("km", get("km"));
        }

        if(get("annee_min") != null)
        {
            r.put("annee", get("annee_min"));
        }

        return r;
    }

    // Keys present in only one of the two requests are ignored
    @Override
    public boolean equals(Object aThat) {

        if (this == aThat) return true;
        if (aThat instanceof Requete == false) return false;

        Requete that = (Requete) aThat;

        for (Map.Entry<String,String> aEntry : this.getMapMode().entrySet())
        {
            String key = aEntry.getKey();
            String value = aEntry.getValue();
            // A null value on the other side counts as absent, so it never causes a mismatch.
            if (that.get(key) != null &&
                    !that.get(key).equals(value))
            {
                return false;
            }
        }

        // The second pass mirrors the first, so the result does not depend on which side equals is
        // called on.
        for (Map.Entry<String,String> aEntry : that.getMapMode().entrySet())
        {
            String key = aEntry.getKey();
            String value = aEntry.getValue();
            if (this.get(key) != null &&
                    !this.get(key).equals(value))
            {
                return false;
            }
        }

        return true;
    }


}
