/*
 * Shows one private conversation read from the local chat store and lets the user send text. The
 * partner and the send bar's visibility come from the extras read in getExras. onResume and every
 * ChatFresh notification clear the partner's unread count and rebuild the list from
 * FirPagDBClient. send pushes a message through HemaChat and, on success, records it in the same
 * store, where the next refresh shows it. The listener is added in onCreate and removed in
 * onDestroy.
 */
package com.welvatro.ttdc.chat;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.chat.ChatConfig;
import com.welvatro.hm_FrameWork.chat.ChatFresh;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.chat.HemaChat;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.model.User;

import org.jivesoftware.smack.packet.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import xtom.frame.util.XtomToastUtil;

/**
 * 单聊界面：显示与某人的聊天记录（本地），ISSHOWSEND 为 "true" 时可发送文字
 */
public class ChatPrivateActivity extends BasicActivity implements
		ChatFresh.ChatFreshListener {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private ListView listView;
	private View sendBar;
	private EditText editText;
	private Button sendButton;

	private String toClientId;
	private String toNickname;
	private String toAvatar;
	private boolean showSend;

	private User user;
	private FirPagDBClient firPagDBClient;
	private ArrayList<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// listView is assigned only in findView, so findView must have run by the time
		// super.onCreate returns, or setAdapter below fails.
		setContentView(R.layout.activity_chat_private);
		super.onCreate(savedInstanceState);
		user = BasicApplication.getInstance().getUser();
		firPagDBClient = FirPagDBClient.get(mContext);
		// The adapter wraps the rows list itself, so freshList only has to refill rows and notify.
		adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		// Must be matched by the removal in onDestroy, or the static listener list keeps this
		// destroyed activity.
		ChatFresh.addChatFreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 打开的会话不计未读
		firPagDBClient.updateCount0(toClientId, "0");
		freshList();
	}

	@Override
	protected void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
	}

	@Override
	public void chatFresh() {
		// Runs on every chat notification, whoever sent it, so the open conversation stays at zero
		// unread and is reloaded in full.
		firPagDBClient.updateCount0(toClientId, "0");
		freshList();
	}

	private void freshList() {
		// Starting from empty each time keeps earlier loads from leaving duplicate rows.
		rows.clear();
		for (FirPagCount talk : firPagDBClient.selectTalk(toClientId)) {
			// A row reads, for example, "我：hi" when issend is "1", and otherwise starts with the
			// partner's nickname.
			String who = "1".equals(talk.getissend()) ? "我" : toNickname;
			rows.add(who + "：" + text(talk));
		}
		adapter.notifyDataSetChanged();
	}

	private String text(FirPagCount talk) {
		String packtype = talk.getdxpacktype();
		// Media types show only a tag. Type "1", which send uses for text, and any unknown type
		// fall through to the content.
		if ("2".equals(packtype))
			return "[图片]";
		if ("3".equals(packtype))
			return "[语音]";
		if ("4".equals(packtype))
			return "[视频]";
		return talk.getcontent();
	}

	private void send() {
		String body = editText.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces is rejected as empty.
		if (isNull(body)) {
			XtomToastUtil.showShortToast(mContext, "请输入内容");
			return;
		}
		// Sender details travel as message properties, with dxpacktype "1" marking text in the
		// same way text() reads it.
		LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("dxclientid", user.getId());
		properties.put("dxclientname", user.getNickname());
		properties.put("dxclientavatar", user.getAvatar());
		properties.put("dxpacktype", "1");
		Message message = HemaChat.getInstance(mContext).send(toClientId, body,
				properties);
		// Nothing is stored when sending fails, so the local history holds only messages that
		// HemaChat accepted.
		if (message == null) {
			XtomToastUtil.showShortToast(mContext, "聊天未连接，发送失败");
			return;
		}
		// The time is kept as text in local time, to the second.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		// The packet id and the from and to addresses are taken from the sent message, so the
		// stored row matches what went out.
		firPagDBClient.insertTalk(new FirPagCount(null, null, body,
				toClientId, toNickname, toAvatar, "1", time, "1", message
						.getPacketID(), ChatConfig.LOGIN_CID,
				message.getFrom(), message.getTo()));
		// The input is cleared only after a successful send; a failed send leaves the text for
		// another try.
		editText.setText("");
	}

	@Override
	protected void getExras() {
		toClientId = mIntent.getStringExtra("to_client_id");
		toNickname = mIntent.getStringExtra("to_nickname");
		toAvatar = mIntent.getStringExtra("to_avatar");
		// Any value other than exactly "true", including a missing extra, hides the send bar.
		showSend = "true".equals(mIntent.getStringExtra("ISSHOWSEND"));
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		listView = (ListView) findViewById(R.id.chat_private_list);
		sendBar = findViewById(R.id.chat_private_sendbar);
		editText = (EditText) findViewById(R.id.chat_private_edit);
		sendButton = (Button) findViewById(R.id.chat_private_send);
	}

	@Override
	protected void setListener() {
		// Relies on getExras having filled toNickname and showSend before setListener runs.
		titleText.setText(toNickname);
		titleRight.setVisibility(View.GONE);
		sendBar.setVisibility(showSend ? View.VISIBLE : View.GONE);
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}
}
