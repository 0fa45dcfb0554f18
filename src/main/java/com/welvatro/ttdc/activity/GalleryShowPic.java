/*
 * Pages through a list of AlbumLoadModel images in a ViewPager. getExras reads the list and the
 * start index, and setListener installs an adapter that builds one full-size ImageView per page on
 * demand and removes it when the pager lets the page go. Each picture is loaded through
 * imageWorker at the screen's width and height in pixels.
 */
package com.welvatro.ttdc.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.model.AlbumLoadModel;

import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * Shows the album images of "IMAGESLIST" one per page, starting at the index given as a string
 * in "SHOWPOSITION". A tap on an image closes the screen.
 */
public class GalleryShowPic extends BasicActivity {
	private ViewPager viewPager;
	private ArrayList<AlbumLoadModel> images;
	private int showPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gallery_show_pic);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		images = (ArrayList<AlbumLoadModel>) mIntent
				.getSerializableExtra("IMAGESLIST");
		// A missing list becomes an empty one, so the pager shows no pages instead of failing.
		if (images == null) {
			images = new ArrayList<AlbumLoadModel>();
		}
		String position = mIntent.getStringExtra("SHOWPOSITION");
		// A null or empty position starts at the first image; "2" starts at the third.
		showPosition = isNull(position) ? 0 : Integer.parseInt(position);
	}

	@Override
	protected void setListener() {
		viewPager.setAdapter(new ImagePagerAdapter());
		// The current item is set after the adapter so that the pager has pages to move to.
		viewPager.setCurrentItem(showPosition);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the match is by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The big picture where one is set; a local image has only its file path in getUrl.
			AlbumLoadModel image = images.get(position);
			imageWorker.loadImage(new XtomImageTask(imageView, isNull(image.getBigUrl()) ? image.getUrl()
					: image.getBigUrl(), mContext, new XtomImageTask.Size(
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels)));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page the pager no longer keeps, which is the view instantiateItem
			// returned.
			container.removeView((View) object);
		}
	}
}
