/*
 * Lists blocked users, each row with an avatar, a nickname, a second line chosen by keyType, and a
 * delete button. Avatars load asynchronously through an XtomImageWorker, and each bitmap is
 * rounded before display. A malformed avatar URL falls back to the default avatar drawable.
 * Pressing delete opens a confirm dialog; on confirmation it sends addBlackList with the token,
 * "2" and the row's black id through the shared BasicNetWorker, and it stores the row position in
 * BlackListActivity's static removePosition. Empty lists show a single empty-state row, as in the
 * other adapters.
 */
package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.activity.BlackListActivity;
import com.welvatro.ttdc.basic.BasicNetWorker;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.model.BlackListModel;
import com.welvatro.ttdc.view.MyCircleImagView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomImageUtil;

public class BlackListAdapter extends HemaAdapter{
	private ArrayList<BlackListModel> blackList;
	public BlackListModel blackListModel;
	public XtomImageWorker imageWorker;
	private String keyType;
	private ArrayList<View> deleteView;
	private BasicNetWorker netWork;
	private String token;
	
	public BlackListAdapter(Activity mContext,
			ArrayList<BlackListModel> _blackList,String _keyType,BasicNetWorker netWorker,String token) {
		super(mContext);
		blackList = _blackList;
		imageWorker = new XtomImageWorker(mContext);
		keyType = _keyType;
		deleteView = new ArrayList<View>();
		this.netWork = netWorker;
		this.token = token;
	}
	
	@Override
	public int getCount() {
		int count = (blackList == null ? 0 : blackList.size());
		// A null or empty list still counts as one row for the empty view: an empty list gives 1,
		// and 4 entries give 4.
		return count == 0 ? 1 : blackList.size();

	}

	@Override
	public boolean isEmpty() {
		int count = (blackList == null ? 0 : blackList.size());
		return count == 0;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (isEmpty()) {
			// Returning before any list access keeps the placeholder row from indexing into a null
			// or empty list.
			return getEmptyView(parent);
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_black_list_adapter,null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		BlackListModel blackListModel = blackList.get(position);
		setData(position,holder, blackListModel);
		
		return convertView;
	}
	
	/**
	 * Rebinds everything on each call, including the delete listener, so a recycled row never
	 * keeps the previous row's avatar, text or position.
	 */
	private void setData(final int position,ViewHolder holder,BlackListModel blackListModel){
		
		URL url;
		
		try {
			// Throws MalformedURLException when the avatar string can't be parsed, which sends
			// control to the default-image branch.
			url = new URL(blackListModel.getAvatar());
			// Requests a 280 by 280 load and passes mContext as the view tag to the base task.
			XtomImageTask loadtask = new AvatarImageTask(holder.user_avatar, url, mContext,
					new XtomImageTask.Size(280, 280));
			imageWorker.loadImage(loadtask);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			holder.user_avatar.setImageResource(R.drawable.img_default_avatar);
		}
		holder.user_nick.setText(blackListModel.getNickname());
		// keyType "1" shows the car type on the second line; any other value, including null,
		// shows the age.
		if("1".equals(keyType)){
			holder.chat_content.setText(blackListModel.getCartype());
		}else{
			holder.chat_content.setText(blackListModel.getAge());	
		}
		
		// The listener captures position, not the model, so the click reads blackList at click
		// time; if the list changed meanwhile, the index points at whatever entry now sits there.
		holder.delete_butt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BasicUtil basicUtil = new BasicUtil(){
					@Override
					public void negativeMethod() {
						super.negativeMethod();
					}
					@Override
					public void positiveMethod() {
						super.positiveMethod();
						Intent intent = new Intent(mContext, BlackListActivity.class);
						// Sends the request with "2" and the black id of the entry at the captured
						// position.
						netWork.addBlackList(token, "2",blackList.get(position).getBlack_id());
						
						// Kept in a static field, so only the most recently confirmed position is
						// held.
						BlackListActivity.removePosition = position;
					}
				};
				// This is a static field, so setting it here also sets the colour for every later
				// reader of POSITIVE_BUTT_COLOR.
				BasicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
				basicUtil.showPosiNegativeDialog(mContext, mContext.getResources().getString(R.string.text_black_list_message));
			}
		});
		
		
	}

	private void findView(View view, ViewHolder holder) {
		holder.user_avatar = (MyCircleImagView) view
				.findViewById(R.id.user_avatar);
		holder.user_nick = (TextView) view.findViewById(R.id.user_nick_name);
		holder.chat_content = (TextView) view
				.findViewById(R.id.user_content);		
		holder.delete_butt = (Button) view.findViewById(R.id.delete_button);
		// Runs once per inflated row, not per bind, so the list grows with the number of distinct
		// row views created.
		deleteView.add(holder.delete_butt);
		holder.item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
	}
	
	/**
	 * Rounds each loaded bitmap with a corner radius of 15 before the base class displays it.
	 */
	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView iv, URL url, Object viewTag, Size size) {
			super(iv, url, viewTag, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}

	}
	
	private static class ViewHolder{
		MyCircleImagView user_avatar;
		TextView user_nick;
		TextView chat_content;		
		Button delete_butt;
		RelativeLayout item_layout;
	}

}
