/*
 * Collects feedback text, keeps a live character counter under the box, and on submit sends the
 * trimmed text with the current user's token through the net worker's adviceAdd. The request
 * callbacks show a progress dialog around the call. On success they close the screen with a
 * thank-you toast; otherwise they show either the server's message or a generic retry text.
 */
package com.welvatro.ttdc.activity;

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
import com.welvatro.ttdc.basic.BasicApplication;

import xtom.frame.util.XtomToastUtil;

/**
 * 意见反馈: a text of at most 140 characters sent to the server as ADVICE_ADD.
 */
public class ContactUsActivity extends BasicActivity {
	private static final int MAX_LENGTH = 140;
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private EditText contentEdit;
	private TextView limitText;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_us);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// The progress dialog is shown here and closed in callAfterDataBack, whatever the outcome.
		showProgressDialog("正在提交");
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XtomToastUtil.showShortToast(mContext, "提交成功，感谢您的反馈");
		// The screen closes only on success, so a failed submit keeps the typed text for another
		// try.
		finish();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Shows the msg text that came with the server's reply.
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		// This callback gets only a failure type and no result, so a fixed text is shown.
		showTextDialog("提交失败请重试");
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		contentEdit = (EditText) findViewById(R.id.info_service_edit);
		limitText = (TextView) findViewById(R.id.contact_text_limit);
		submitButton = (Button) findViewById(R.id.contact_su_butt);
	}

	@Override
	protected void setListener() {
		titleText.setText("意见反馈");
		titleRight.setVisibility(View.GONE);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The length filter stops both typing and pasting at 140 characters, so the counter never
		// goes past 140/140.
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_LENGTH) });
		limitText.setText("0/" + MAX_LENGTH);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the untrimmed text, for example "25/140" for 25 characters including
				// spaces.
				limitText.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed first, so text made only of spaces counts as empty and
				// nothing is sent.
				String content = contentEdit.getText().toString().trim();
				if (isNull(content)) {
					showTextDialog("请输入反馈内容");
					return;
				}
				String token = BasicApplication.getInstance().getUser()
						.getToken();
				getNetWorker().adviceAdd(token, content);
			}
		});
	}
}
