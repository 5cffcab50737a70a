/*
 * Feeds a ViewPager with one full-screen page per photo URL. instantiateItem inflates the page
 * layout, asks ImageLoader to fill its ImageView, and wires the close button to finish the hosting
 * activity. It returns the page view as its key, and destroyItem removes that same view when the
 * pager drops the page.
 */
package com.fenrivex.vue.affichageannonces;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenrivex.R;
import com.fenrivex.vue.utils.ImageLoader;

import java.util.ArrayList;

/**
 * One page per photo URL, each with a close button that finishes the activity.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Activity activity;
	/**
	 * Null when the activity was started without photos, which gives no page.
	 */
	private ArrayList<String> photos;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public FullScreenImageAdapter(Activity activity, ArrayList<String> photos) {
		this.activity = activity;
		this.photos = photos;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(this.activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// instantiateItem indexes photos directly, and the pager asks only for positions below
		// this count, so the two stay consistent.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

		ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		Button btnClose = (Button) viewLayout.findViewById(R.id.btnClose);

		imageLoader.DisplayImage(photos.get(position), imgDisplay);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		// The adapter adds the view to the container itself, because PagerAdapter leaves adding
		// and removing pages to the adapter.
		container.addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
