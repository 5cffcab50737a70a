/*
 * Shows a listing's photos in a swipeable pager, opening on the photo whose position came in the
 * intent. The photo list and position are both read from extras sent by the detail screen.
 */
package com.fenrivex.vue.affichageannonces;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.fenrivex.R;
import com.fenrivex.vue.SuperActivity;

import java.util.ArrayList;

public class FullScreenPhotosActivity extends SuperActivity {

	private ViewPager viewPager;
	private FullScreenImageAdapter adapter;

	private ArrayList<String> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_photos);

		viewPager = (ViewPager) findViewById(R.id.pager);

		Intent intent = getIntent();

		// With no position extra the pager opens on the first photo.
		int position = intent.getIntExtra("position", 0);

		photos = intent.getStringArrayListExtra("photos");

		adapter = new FullScreenImageAdapter(FullScreenPhotosActivity.this,
				photos);

		viewPager.setAdapter(adapter);

		// displaying selected image first
		viewPager.setCurrentItem(position);

	}

}
