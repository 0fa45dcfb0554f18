/*
 * Shows a single text box of at most 140 characters for editing a value passed in by the calling
 * screen, and sends the edited text back. onCreate reads the title, hint and initial text from the
 * launching intent, binds the views, then sets up the listeners. The starting result is the
 * launching intent with code 0. Pressing the right title button replaces that result with
 * RESULT_OK and a "RETURN_MESSAGE" extra.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;

import xtom.frame.util.XtomToastUtil;

public class HobbyActivity extends BasicActivity {
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private Button submit_butt;
	private EditText editText; // 输入框
	private TextView limit_text; //显示字数
	private String content_text; // 文本内容
	private String title_name; // 标题名称
	private String content_hidt; // 输入框提示内容
	private int limit = 140;
	/**
	 * Never assigned, so it stays 0, the value of Activity.RESULT_CANCELED.
	 */
	private static int RESULT_NULL;
	Intent intent; // 原始页面传来的intent

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_us);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		title_name = intent.getStringExtra("TITLE_NEMA");
		content_hidt = intent.getStringExtra("HIDT_TEXT");
		content_text = intent.getStringExtra("CONTENT_TEXT");
		findViewMethod();
		setOnclickListener();
		// Leaving through the back arrow finishes with this result, so the caller gets code 0 and
		// no returned text.
		setResult(RESULT_NULL, intent);
	}

	public void findViewMethod() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		editText = (EditText) findViewById(R.id.info_service_edit);
		submit_butt =(Button) findViewById(R.id.contact_su_butt);
		limit_text = (TextView)findViewById(R.id.contact_text_limit);
	}

	public void setOnclickListener() {
		
		submit_butt.setVisibility(View.GONE);
		if (title_name != null && !title_name.equals("")) {
			titleText.setText(title_name);
		}
		// A non-empty hint takes priority, so the initial text is only shown when no hint was
		// passed.
		if (content_hidt != null && !content_hidt.equals("")) {
			editText.setHint(content_hidt);
		}else{
			// This text is set before the length filter is installed, so an initial text longer
			// than 140 characters is not cut down.
			editText.setText(content_text);
		}
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						titleText.getWindowToken(), 0);
				finish();
			}
		});
		titleRight.setText("提交");
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shadows the field of the same name and is read fresh from the box on every tap.
				String content_text = editText.getText().toString();
				
				mInputMethodManager.hideSoftInputFromWindow(
						titleText.getWindowToken(), 0);
				// This catches over-long initial text that got past the filter, keeping the box
				// open instead of returning it.
				if(content_text.length() > 140){
					XtomToastUtil.showLongToast(HobbyActivity.this, "超过限定字数！请控制在140字以内！");
				}else{
				// 数据回传
				intent.putExtra("RETURN_MESSAGE", content_text);
				setResult(RESULT_OK, intent);
				finish();}
			}
		});
		// 设置editText的最大数量
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				limit), });
		// editText的变换监听
		editText.addTextChangedListener(new OnTextChangeListener());
	}
	/**
	 * It is registered after the initial text is set, so the counter stays unchanged until the
	 * first edit.
	 */
	private class OnTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows typed and remaining counts, for example 30 characters gives "30/110".
			limit_text.setText(String.valueOf(s.toString().length()) + "/"
					+ (limit - s.toString().length()));
					

		}

		@Override
		public void afterTextChanged(Editable s) {
	

		}
	}

	/**
	 * These framework hooks are left empty, and view setup happens in findViewMethod and
	 * setOnclickListener instead.
	 */
	@Override
	protected void getExras() {

	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {

	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

}
