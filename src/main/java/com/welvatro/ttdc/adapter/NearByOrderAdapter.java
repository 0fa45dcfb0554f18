package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.activity.NearbyOrderActivity;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.model.NearByOrderModel;
import com.welvatro.ttdc.view.MyCircleImagView;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 附近订单adapter
 * 
 */
public class NearByOrderAdapter extends HemaAdapter {
	private XtomImageWorker imageWorker;
	private ArrayList<NearByOrderModel> lists;
	private Activity activity;

	/**
	 * mContext feeds the base adapter and the image loader; activity is the one whose rushOrder
	 * the grab button calls, so it must be a NearbyOrderActivity.
	 */
	public NearByOrderAdapter(Activity mContext,
			ArrayList<NearByOrderModel> lists, Activity activity) {
		super(mContext);
		this.lists = lists;
		this.activity = activity;
		imageWorker = new XtomImageWorker(mContext);
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so getView can return the empty
		// placeholder; isEmpty below uses the same test, which keeps the null list from being
		// touched.
		return (lists == null ? 0 : lists.size()) == 0 ? 1 : lists.size();
	}

	@Override
	public boolean isEmpty() {
		return (lists == null ? 0 : lists.size()) == 0;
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
		// Checked before any holder work because the single placeholder row has no model behind
		// it.
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_nearby_order, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		NearByOrderModel model = lists.get(position);
		setData(position, holder);
		return convertView;
	}

	/** 给控件赋值 */
	private void setData(final int position, ViewHolder holder) {
		NearByOrderModel nearByorder = lists.get(position);

		try {
			URL url = new URL(nearByorder.getAvatar());
			XtomImageTask task = new AvatarImageTask(holder.avatar, url,
					mContext, null);
			imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		holder.nickname.setText(nearByorder.getNickname());
		holder.age.setText(nearByorder.getAge());
		holder.distance.setText(getDistance(nearByorder.getLongtitude(), nearByorder.getLatitude()));
		holder.orderdate.setText(nearByorder.getOdderdate());
		holder.startlocation.setText(nearByorder.getStartlocation());
		holder.endlocation.setText(nearByorder.getEndlocation());
		// Picked "0" shows the grab button; any other value, including null, shows the image
		// instead.
		if ("0".equals(nearByorder.getPicked())) {
			holder.butt.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
		} else {
			holder.butt.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
		}
		// Set again on every bind so a recycled row calls rushOrder with the position it now
		// shows.
		holder.butt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((NearbyOrderActivity) activity).rushOrder(
						lists.get(position).getId(), position);
			}
		});
	}

	/** 根据父View实例化 */
	private void findView(View view, ViewHolder holder) {
		holder.avatar = (MyCircleImagView) view
				.findViewById(R.id.nearby_mm_order_avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nearby_mm_order_nick);
		holder.age = (TextView) view.findViewById(R.id.nearby_mm_order_age);
		holder.distance = (TextView) view
				.findViewById(R.id.nearby_mm_order_distance);
		holder.orderdate = (TextView) view
				.findViewById(R.id.nearby_mm_order_date);
		holder.startlocation = (TextView) view
				.findViewById(R.id.nearby_mm_order_start);
		holder.endlocation = (TextView) view
				.findViewById(R.id.nearby_mm_order_end);
		holder.butt = (Button) view.findViewById(R.id.nearby_mm_order_sure_butt);
		holder.imageView = (ImageView)view.findViewById(R.id.nearby_mm_order_sure_image);
	}

	/** 控件缓存工具类 */
	private static class ViewHolder {
		MyCircleImagView avatar;
		TextView nickname, age, distance, orderdate, startlocation, endlocation;
		Button butt;
		ImageView imageView;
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
	
	/**获取距离*/
	public String getDistance(String mmlongtitude,String mmlatitude){
		String neardistance = "";
		// Both preference values must be numeric strings, since they are parsed even when the
		// order has no coordinates.
		String myLontittude = XtomSharedPreferencesUtil.get(mContext, "longtitude");
		String myLatitude = XtomSharedPreferencesUtil.get(mContext, "latitude");
		LatLng myposition = new LatLng(Double.parseDouble(myLontittude),
				Double.parseDouble(myLatitude));
		// An order missing either coordinate shows 无 rather than a distance.
		if (isNull(mmlongtitude) || isNull(mmlatitude)) {
			neardistance = "无";
		} else {
			long distance = Math.round(BasicUtil.GetDistance( Double.parseDouble(myLontittude),
					Double.parseDouble(myLatitude),Double.parseDouble(mmlongtitude),Double.parseDouble(mmlatitude)))  ;
						
			if (distance < 1000) {
				neardistance = distance + "米";
			} else {
				BigDecimal bd = new BigDecimal((double) distance / 1000);
				neardistance = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
						.floatValue()
						+ "公里";

			}
		}
		return neardistance;
	}
}
