/*
 * Binds favourite ads to list_item_annonce rows, with the same row layout and binding as
 * ListViewMesAnnoncesAlertesAdapter. Positions map to ids through listIdAnnonces and ids to ads
 * through mapAnnonces; getCount reports the map's size, so both are expected to describe the same
 * set of ads.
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

public class ListViewMesFavorisAdapter extends BaseAdapter {

	private Activity activity;
	private Map<Long, DetailAnnonce> mapAnnonces;
	/**
	 * Ordered ids; a position is first turned into an id here, then resolved in mapAnnonces.
	 */
	private List<Long> listIdAnnonces;

	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public ListViewMesFavorisAdapter(Activity a, List<Long> listIdAnnonces, Map<Long, DetailAnnonce> mapAnnonces) {
		activity = a;
		this.mapAnnonces = mapAnnonces;
		this.listIdAnnonces = listIdAnnonces;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One ImageLoader is shared by all rows of this adapter and is public, so callers can
		// reach it.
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
		// Resolves the ad in two steps, position to id to DetailAnnonce, matching getItem.
		final DetailAnnonce annonce = mapAnnonces.get(listIdAnnonces.get(position));
		final View vi = inflater.inflate(R.layout.list_item_annonce, null);
		
		TextView prix = (TextView) vi.findViewById(R.id.prix);
		TextView marqueSerie = (TextView) vi.findViewById(R.id.marqueSerie);
		TextView finition = (TextView) vi.findViewById(R.id.finition);
		TextView annee = (TextView) vi.findViewById(R.id.annee);
		TextView kilometrage = (TextView) vi.findViewById(R.id.kilometrage);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.image);
		
		

		prix.setText(annonce.getPrix() + " €");
		marqueSerie.setText(annonce.getMarque() + " " + annonce.getSerie());
		finition.setText(annonce.getFinition());
		annee.setText(annonce.getAnnee());
		// Mileage gets a " Km" suffix, e.g. 80000 shows as "80000 Km".
		kilometrage.setText(annonce.getKm() + " Km");
		// No thumbnail is requested for an ad without photos; otherwise only photo 0 is shown.
		if (annonce.getPhotos().size() > 0) {
				imageLoader.DisplayImage(annonce.getPhotos().get(0), thumb_image);
		}

		return vi;
	}
    	

}
