/*
 * Shows the strings passed in the LIST_ARRAY extra as a list and returns the chosen one under
 * RETURN_MESSAGE. Tapping a row highlights it, records the choice and sets RESULT_OK at once, so
 * going back after a tap also returns that choice. The submit button returns the choice too, but
 * shows a toast if nothing was tapped yet.
 */
package com.welvatro.ttdc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.ttdc.R;

import java.util.HashMap;
import java.util.Map;

import xtom.frame.util.XtomToastUtil;

public class SelectAgeActivity extends Activity {
	/**
	 * Never assigned, so it holds 0, which is the value of Activity.RESULT_CANCELED.
	 */
	private static int RESULT_NULL;
	String ages[];
	Intent intent;
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private ListView listView;
	private String return_Msg;
	Map<Integer, View> maps = new HashMap<Integer, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_age);
		super.onCreate(savedInstanceState);
		return_Msg = null;
		intent = getIntent();
		// Null if the caller passed no LIST_ARRAY extra.
		ages = intent.getStringArrayExtra("LIST_ARRAY");
		findViewMethod();
		setOnclickListener();
		// Until a row is tapped, leaving the screen returns code 0 with the unchanged incoming
		// intent.
		setResult(RESULT_NULL, intent);
	}

	public void findViewMethod() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		listView = (ListView) findViewById(R.id.select_age_list);
	}

	public void setOnclickListener() {
		titleText.setText("选择年龄");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setText("提交");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The single | evaluates both tests, and "".equals accepts null, so either an
				// empty or a missing choice triggers the toast.
				if (return_Msg == null | "".equals(return_Msg)) {
					XtomToastUtil.showLongToast(SelectAgeActivity.this,
							"您还木选择年龄！");
				} else {
					intent.putExtra("RETURN_MESSAGE", return_Msg);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.adapter_item_selectage, R.id.item_select_text, ages);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index ages directly, since the adapter was built from this same array.
				return_Msg = ages[position];
				changeItemColor(view, position);
				intent.putExtra("RETURN_MESSAGE", return_Msg);
				setResult(Activity.RESULT_OK, intent);
			}
		});
	}

	/**
	 * 改变选中控件颜色
	 */
	public void changeItemColor(final View view, int position) {
		TextView textView = (TextView) view.findViewById(R.id.item_select_text);
		textView.setBackgroundColor(Color.parseColor("#2ecc71"));
		// Records the highlighted text view under its position, so later taps can reset earlier
		// highlights to white.
		maps.put(position, textView);
		// Integer key against int position unboxes, so values are compared. A recycled row's view
		// may still stand under another position; it keeps the colour just set.
		for (Integer key : maps.keySet()) {
			if (key != position) {
				if (maps.get(key) != null && maps.get(key) != textView)
					maps.get(key).setBackgroundColor(Color.WHITE);
			}
		}
	}
}
