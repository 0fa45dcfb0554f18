/*
 * Provides a one-field edit screen whose title, hint, starting text and length cap all come from
 * the launching intent's extras. Submit hands the typed text back to the caller with RESULT_OK,
 * but only if it is non-empty. The back button finishes with the result set at the end of
 * onCreate. The network callbacks and setup hooks are empty.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;

import xtom.frame.util.XtomToastUtil;

public class PerfectInfomation extends BasicActivity {
	
	private TextView titleText;
    private String title_name;
    private String content_hidt_str;
    private String content_text_str;
    private String limit_Nick;
    private EditText content_Text;
	private ImageButton titleLeft;
	private Button titleRight;
	/**
	 * Never assigned, so it keeps Java's default of 0.
	 */
	private static int RESULT_NULL;
	Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_perfect_info);
		super.onCreate(savedInstanceState);
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		content_Text = (EditText) findViewById(R.id.perfect_info_text);
		//获取传过来的数据
		intent = getIntent();
		title_name = intent.getStringExtra("TITLE_NEMA");
		content_hidt_str = intent.getStringExtra("HIDT_TEXT");
		content_text_str = intent.getStringExtra("CONTENT_TEXT");
		limit_Nick = intent.getStringExtra("LIMIT_TEXT");
		if(title_name!=null&&!title_name.equals("")){
			titleText.setText(title_name);
		}
		if(content_hidt_str!=null&&!content_hidt_str.equals("")){
			content_Text.setHint(content_hidt_str);
		}
		if(content_text_str!=null&&!content_text_str.equals("")){
			content_Text.setText(content_text_str);
		}
		// Any non-empty LIMIT_TEXT caps input at 8 characters; the extra's value is not used as
		// the length.
		if(limit_Nick!=null&&!limit_Nick.equals("")){
			content_Text.setFilters(new InputFilter[]{
			          new InputFilter.LengthFilter(8)
			          });
		}
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
				PerfectInfomation.this.finish();
			}
		});
		titleRight.setText("提交");
		titleRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
				String content_text = content_Text.getText().toString();
				// For empty input a toast is shown and the screen stays open with the earlier
				// result unchanged.
				if(content_text!=null&&!content_text.equals("")){
				// The result reuses the launching intent, so the caller also gets back the extras
				// it sent, with RETURN_MESSAGE added.
				intent.putExtra("RETURN_MESSAGE", content_text);
				setResult(RESULT_OK, intent);
				PerfectInfomation.this.finish();
				}else{
					XtomToastUtil.showLongToast(PerfectInfomation.this, "您还木填写您的信息呀！");
				}
			}
		});
		// Set up front so that finishing through the back button, without submitting, returns
		// RESULT_NULL with the original intent.
		this.setResult(RESULT_NULL, intent);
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		
	}

	@Override
	protected void findView() {
		
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		
	}

}
