/*
 * Lists the paths of the device's videos as plain text rows, newest first by modification date,
 * and returns the tapped path to the caller. loadVideos runs after super.onCreate and fills the
 * list view, so listView must already be found by then.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;

import java.util.ArrayList;

/**
 * Lists the device's videos; a tap returns RESULT_OK with the file path in "VIDEOPATH".
 */
public class SelectedVideoActivity extends BasicActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private ListView listView;
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selected_video);
		super.onCreate(savedInstanceState);
		loadVideos();
	}

	/** Paths of the device's videos, newest first. */
	private void loadVideos() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		// A null cursor gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// The ArrayAdapter shows each path string unchanged in the built-in single-line row
		// layout.
		listView.setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, paths));
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		listView = (ListView) findViewById(R.id.video_listview);
	}

	@Override
	protected void setListener() {
		titleText.setText("选择视频");
		titleRight.setVisibility(View.GONE);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// The position indexes paths directly, because the adapter wraps that same list.
				data.putExtra("VIDEOPATH", paths.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
