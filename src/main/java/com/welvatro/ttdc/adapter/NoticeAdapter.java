package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicNetWorker;
import com.welvatro.ttdc.chat.ChatPrivateActivity;
import com.welvatro.ttdc.model.NoticeModel;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.view.MyCircleImagView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomImageUtil;

/**
 * 消息adapter
 */
public class NoticeAdapter extends HemaAdapter {
	private ArrayList<NoticeModel> noticeLists;
	public XtomImageWorker imageWorker;
	private BasicNetWorker netWorker;
	private User user;
	private String noticeType;
	private ArrayList<View> deleteView;
	private FirPagDBClient firPagDBClient;
	private static boolean read;
	
	public NoticeAdapter(Activity mContext, ArrayList<NoticeModel> noticeLists,
			HemaNetWorker netWorker, String noticeType) {
		super(mContext);
		this.noticeLists = noticeLists;
		imageWorker = new XtomImageWorker(mContext);
		this.netWorker = (BasicNetWorker) netWorker;
		this.noticeType = noticeType;
		user = BasicApplication.getInstance().getUser();
		deleteView = new ArrayList<View>();
		firPagDBClient = FirPagDBClient.get(mContext);
		read = false;
	}

	@Override
	public int getCount() {
		return (noticeLists == null ? 0 : noticeLists.size()) == 0 ? 1
				: noticeLists.size();
	}

	@Override
	public boolean isEmpty() {
		return (noticeLists == null ? 0 : noticeLists.size()) == 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_notic_adapter, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		NoticeModel notice = noticeLists.get(position);
		setData(position, holder, notice);
		return convertView;
	}

	private View view;
	
	/** 给控件赋值 */
	private void setData(final int position, ViewHolder holder,
			final NoticeModel notice) {
		try {
			URL url = new URL(notice.getAvatar());
			XtomImageTask loadtask = new AvatarImageTask(holder.user_avatar,
					url, mContext, new XtomImageTask.Size(280, 280));
			imageWorker.loadImage(loadtask);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			holder.user_avatar.setImageResource(R.drawable.img_default_avatar);
		}
		view = holder.num;
		// A recycled row may still show the delete button of the row it showed before.
		holder.delete_butt.setVisibility(View.GONE);
		// Looktype "1" or null drives the badge. Keytype "3" with a nonzero wcount shows the
		// unread count, keytype "1" shows the badge with its current text, and anything else hides
		// it. Other looktypes always hide it.
		if ("1".equals(notice.getLooktype())|| notice.getLooktype()==null) {
			if ("3".equals(notice.getKeytype()) && !"0".equals(notice.getWcount())) {
				// 未读消息显示
				holder.num.setVisibility(View.VISIBLE);
				holder.num.setText(notice.getWcount());
				LinearLayout.LayoutParams notice_num_params = (LinearLayout.LayoutParams) holder.num
						.getLayoutParams();
				// Size in raw pixels, written straight into the existing layout params.
				notice_num_params.width = 34;
				notice_num_params.height = 34;
			} else if ("1".equals(notice.getKeytype())) {
				holder.num.setVisibility(View.VISIBLE);
			} else {
				holder.num.setVisibility(View.GONE);
			}
		}else if(!"1".equals(notice.getLooktype())){
			holder.num.setVisibility(View.GONE);
		}
		
		holder.user_nick.setText(notice.getNickname());
		holder.chat_content.setText(notice.getContent());
		holder.chat_time.setText(getTiem(notice.getRegdate()));
		// 设置删除点击事件
		holder.delete_butt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "3" rows are chat sessions kept in the local FirPagDBClient. They are
				// deleted by from_id and dropped from the list at once. Other types go to the
				// server with operation "3", and the list is left unchanged here.
				if ("3".equals(noticeType)) {
					FirPagCount count = new FirPagCount(null, null, null,
							noticeLists.get(position).getFrom_id(), null, null, null, null,
							null, null, null, null, null);
					if (firPagDBClient==null) {
						firPagDBClient = FirPagDBClient.get(mContext);
					}
					firPagDBClient.delete(count);
					noticeLists.remove(position);
					notifyDataSetChanged();
				}else {
					netWorker.operateNoticeMessage(user.getToken(),noticeLists.get(position).getId(), noticeType, noticeLists.get(position).getKeyid(), "3");
				}
			}
		});
		// 设置长按事件
		holder.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The pressed row's own button is shown and all others are hidden. Returning true
				// consumes the long press, so the click listener below does not also run.
				for (int i = 0; i < deleteView.size(); i++) {
					deleteView.get(i).setVisibility(View.GONE);
				}
				holder.delete_butt.setVisibility(View.VISIBLE);
				return true;
			}
		});
		// 设置点击事件
		holder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening a chat zeroes its unread count both in the database and in the model
				// before the rebind. It then starts ChatPrivateActivity with the peer's id,
				// nickname and avatar.
				if ("3".equals(noticeType)) {
					// 消息
					view.setVisibility(View.GONE);
					if (firPagDBClient==null) {
						firPagDBClient = FirPagDBClient.get(mContext);
					}
					firPagDBClient.updateCount0(noticeLists.get(position).getFrom_id(), "0");
					noticeLists.get(position).setWcount("0");
					notifyDataSetChanged();
					MyNoticAdapter.choosePosition = position;
					Intent intent = new Intent(mContext, ChatPrivateActivity.class);
					intent.putExtra("ISSHOWSEND", "true");
					intent.putExtra("to_client_id", noticeLists.get(position).getFrom_id());
					intent.putExtra("to_nickname", noticeLists.get(position).getNickname());
					intent.putExtra("to_avatar", noticeLists.get(position).getAvatar());
					mContext.startActivity(intent);
					
				}else {
					//通知
					if ("1".equals(noticeLists.get(position).getLooktype())) {
						netWorker.operateNoticeMessage(user.getToken(),noticeLists.get(position).getId(), noticeType, noticeLists.get(position).getKeyid(), "1");
					}
				}
			}
		});
	}

	/** 根据父View实例化 */
	private void findView(View view, ViewHolder holder) {
		holder.user_avatar = (MyCircleImagView) view
				.findViewById(R.id.user_avatar);
		holder.num = (Button) view.findViewById(R.id.user_num);
		holder.user_nick = (TextView) view.findViewById(R.id.user_nick_name);
		holder.chat_content = (TextView) view.findViewById(R.id.user_content);
		holder.chat_time = (TextView) view.findViewById(R.id.user_time);
		holder.delete_butt = (Button) view.findViewById(R.id.delete_button);
		// Runs only when a row is inflated, so deleteView gains one button per created view, not
		// per list item.
		deleteView.add(holder.delete_butt);
		holder.item_layout = (RelativeLayout) view
				.findViewById(R.id.item_layout);
	}

	/** 控件缓存工具类 */
	private static class ViewHolder {
		Button num, delete_butt;
		RelativeLayout item_layout;
		MyCircleImagView user_avatar;
		TextView user_nick, chat_content, chat_time;
	}

	/** 圆角头像 */
	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView imageView, URL url, Object context,
				Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

	/** 获取时间 */
	public String getTiem(String noticeTime) {
		String timeStr = null;
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long diff = date.getTime() - sdf.parse(noticeTime).getTime();
			int minutes = (int) (diff / (60 * 1000));// 分钟
			// 1000L keeps this product in long, because 30 days is 2,592,000,000 ms, beyond int
			// range. The day and hour divisors fit in int.
			int month = (int) (diff / (1000L * 60 * 60 * 24 * 30));// 月份
			int day = (int) (diff / (1000 * 60 * 60 * 24));// 天
			int hours = (int) (diff / (1000 * 60 * 60));// 小时
			if (month > 1) {
				timeStr = month + "月前";
			} else if (hours > 24) {
				timeStr = day + "天前";
			} else if (hours >= 1) {
				timeStr = hours + "小时前";
			} else if (minutes < 60) {
				timeStr = minutes + "分钟前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStr;
	}
	
}
