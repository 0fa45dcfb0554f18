/*
 * Lets the user pick device images from a grid. onCreate fills paths from MediaStore, the adapter
 * builds one cell per path with a thumbnail and a check box, and a tap toggles the path in
 * selected within limitCount. The title's right button returns selected as it stands, and the back
 * button finishes with no result.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;

import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;

/**
 * Picks up to "limitCount" of the device's images. Confirming returns RESULT_OK with the chosen
 * file paths in the "images" extra.
 */
public class AlbumActivity extends BasicActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private GridView gridView;
	/**
	 * Read from the "limitCount" extra, and 1 when the extra is absent.
	 */
	private int limitCount;
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Kept in tap order, which is the order the caller receives; each path appears at most once,
	 * because a tap on a chosen path removes it.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_album);
		super.onCreate(savedInstanceState);
		// loadImages notifies adapter, which setListener creates, so it has to run after
		// setListener.
		loadImages();
	}

	/** Paths of the device's images, newest first. */
	private void loadImages() {
		// Only the file path column is requested, so column 0 below is that path.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		gridView = (GridView) findViewById(R.id.album_gridview);
	}

	@Override
	protected void getExras() {
		limitCount = mIntent.getIntExtra("limitCount", 1);
	}

	@Override
	protected void setListener() {
		titleText.setText("相册");
		titleRight.setText("确定");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming with nothing chosen still returns RESULT_OK, with an empty list.
				Intent data = new Intent();
				data.putStringArrayListExtra("images", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		adapter = new AlbumAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = paths.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= limitCount) {
					XtomToastUtil.showShortToast(mContext, "最多只能选择" + limitCount
							+ "张图片");
					return;
				} else {
					selected.add(path);
				}
				// Redraws the visible cells so that their check boxes follow selected.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// Each new cell is as tall as a third of the screen width, which is 360 pixels on
				// a 1080-pixel-wide screen.
				int side = getResources().getDisplayMetrics().widthPixels / 3;
				FrameLayout cell = new FrameLayout(mContext);
				cell.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, side));
				holder = new Holder();
				holder.image = new ImageView(mContext);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(holder.image, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				holder.check = new CheckBox(mContext);
				// The cell takes the taps; the box only shows the state.
				holder.check.setClickable(false);
				holder.check.setFocusable(false);
				cell.addView(holder.check, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP
								| Gravity.RIGHT));
				cell.setTag(holder);
				convertView = cell;
			} else {
				holder = (Holder) convertView.getTag();
			}
			String path = paths.get(position);
			holder.check.setChecked(selected.contains(path));
			// holder.path remembers what the recycled cell shows; the thumbnail is reloaded only
			// when the path changes, and the old bitmap is cleared first so the previous picture
			// does not show while the new one loads.
			if (!path.equals(holder.path)) {
				holder.path = path;
				holder.image.setImageBitmap(null);
				imageWorker.loadImage(new XtomImageTask(holder.image, path,
						mContext, new XtomImageTask.Size(200, 200)));
			}
			return convertView;
		}
	}

	private static class Holder {
		ImageView image;
		CheckBox check;
		String path;
	}
}
