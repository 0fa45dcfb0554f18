/*
 * Shows a web page whose address is the system web service base from BasicApplication followed by
 * the page name from the intent, under a title from the intent, with a back button that finishes
 * the screen.
 */
package com.welvatro.ttdc.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;

/**
 * Shows the server page named by the "WEBPAGE" extra ("aboutus", "protocal") under the title
 * given in "TITLENAME".
 */
public class AboutActivity extends BasicActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private WebView webView;
	private String webPage;
	private String titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		// The page name is appended with no separator, so the base must already end in one;
		// webPage must have been set by getExras before this line.
		String path = BasicApplication.getInstance().getSysInitInfo()
				.getSys_web_service() + webPage;
		log_i("path=" + path);
		webView.loadUrl(path);
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void getExras() {
		webPage = mIntent.getStringExtra("WEBPAGE");
		titleName = mIntent.getStringExtra("TITLENAME");
	}

	@Override
	protected void setListener() {
		// titleName comes from getExras, so getExras has to run before this method.
		titleText.setText(titleName);
		// The right title button is hidden because this screen has no action for it.
		titleRight.setVisibility(View.GONE);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
