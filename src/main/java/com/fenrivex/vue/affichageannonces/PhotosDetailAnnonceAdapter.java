/*
 * Supplies one view per photo string in listPhotos: getView inflates photo_container or reuses the
 * recycled view, has the ImageLoader show the string in its ImageView, and records in mapViews
 * which position that view now shows. A caller holding only a View can then get its index back
 * through getIndexByView.
 */
package com.fenrivex.vue.affichageannonces;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrivex.R;
import com.fenrivex.vue.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotosDetailAnnonceAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater=null;
	private List<String> listPhotos;
	public ImageLoader imageLoader;
	private Map<View, Integer> mapViews;

	public PhotosDetailAnnonceAdapter(Activity activity, List<String> listPhotos) {
		this.activity = activity;
		this.listPhotos = listPhotos;
		this.mapViews = new HashMap<View, Integer>();
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(this.activity.getApplicationContext());
	}

	public int getCount() {
		return this.listPhotos.size();
	}

	public Object getItem(int position) {
		return this.listPhotos.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so no row can be told apart by its id.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String photo = this.listPhotos.get(position);
		// A recycled convertView is reused and its entry in mapViews replaced, so the map holds one
		// entry per view, tied to the position it shows now.
		View vi = convertView != null ? convertView : inflater.inflate(R.layout.photo_container, null);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.image);
		imageLoader.DisplayImage(photo, thumb_image);
		mapViews.put(vi, position);
		return vi;
	}

	public int getIndexByView(View view) {
		// The stored Integer is unboxed, so a view that never went through getView gives null here
		// and throws a NullPointerException.
		return this.mapViews.get(view);
	}

}
