/*
 * Shows the share page for a given id in a WebView under the title 分享. The id comes from the
 * intent extra "id", and the page is loaded from the plugins server. The back key steps back
 * through the page history before it leaves the screen. The network callbacks are empty because
 * this screen sends no request.
 */
package com.welvatro.ttdc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.model.SysInitInfo;

public class ShareActivity extends BasicActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private WebView webView;
	private String idExra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
		super.onCreate(savedInstanceState);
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
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		webView = (WebView) findViewById(R.id.webview);
		
		SysInitInfo initInfo = getApplicationContext().getSysInitInfo();
		String sys_plugins = initInfo.getSys_plugins();
		// idExra is set by getExras and must be read before this line runs. If the extra is
		// missing, string concatenation writes id=null into the URL.
		String path = sys_plugins + "share/webview.php?id=" + idExra;
		log_i("path=" +path);
		// 加载分享页面
		webView.loadUrl(path);
	}
	
	@Override
	protected boolean onKeyBack() {
		// Returning true consumes the back key while the WebView has pages to go back to;
		// otherwise the base class handles it.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyBack();
	}

	@Override
	protected void getExras() {
		idExra = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		titleText.setText("分享");
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareActivity.this.finish();
			}
		});
		titleRight.setVisibility(View.GONE);
	}
}
