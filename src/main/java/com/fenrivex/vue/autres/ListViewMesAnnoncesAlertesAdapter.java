/*
 * Lists ad summaries for an ordered list of ad ids, looking up each id's DetailAnnonce in a map
 * and binding price, brand and series, trim, year, mileage and the first photo into a
 * list_item_annonce row. Row order comes from listIdAnnonces while the count comes from the map.
 */
package com.fenrivex.vue.autres;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.DetailAnnonce;
import com.fenrivex.vue.utils.ImageLoader;

import java.util.List;
import java.util.Map;

public class ListViewMesAnnoncesAlertesAdapter extends BaseAdapter {

	private Activity activity;
	private Map<Long, DetailAnnonce> mapAnnonces;
	/**
	 * Gives the display order; getItem and getItemId index it by position, so it must hold an id
	 * for every position below getCount.
	 */
	private List<Long> listIdAnnonces;

	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public ListViewMesAnnoncesAlertesAdapter(Activity a,
			List<Long> listIdAnnonces, Map<Long, DetailAnnonce> mapAnnonces) {
		activity = a;
		this.mapAnnonces = mapAnnonces;
		this.listIdAnnonces = listIdAnnonces;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created with the application context rather than the activity.
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return mapAnnonces.size();
	}

	public Object getItem(int position) {
		return mapAnnonces.get(listIdAnnonces.get(position));
	}

	public long getItemId(int position) {
		return listIdAnnonces.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final DetailAnnonce annonce = mapAnnonces.get(listIdAnnonces.get(position));
		final View vi = inflater.inflate(R.layout.list_item_annonce, null);
		
		TextView prix = (TextView) vi.findViewById(R.id.prix);
		TextView marqueSerie = (TextView) vi.findViewById(R.id.marqueSerie);
		TextView finition = (TextView) vi.findViewById(R.id.finition);
		TextView annee = (TextView) vi.findViewById(R.id.annee);
		TextView kilometrage = (TextView) vi.findViewById(R.id.kilometrage);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.image);
		
		

		// Price and mileage get their units appended, e.g. a price of 12500 becomes "12500 €".
		prix.setText(annonce.getPrix() + " €");
		marqueSerie.setText(annonce.getMarque() + " " + annonce.getSerie());
		finition.setText(annonce.getFinition());
		annee.setText(annonce.getAnnee());
		kilometrage.setText(annonce.getKm() + " Km");
		// Only the first photo is loaded as the thumbnail; an ad with no photos leaves the image
		// view as inflated.
		if (annonce.getPhotos().size() > 0) {
				imageLoader.DisplayImage(annonce.getPhotos().get(0), thumb_image);
		}

		return vi;
	}
    	

}
