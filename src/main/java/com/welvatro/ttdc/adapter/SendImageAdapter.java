/*
 * Feeds a grid of picked image paths followed by a single add cell, with at most 30 cells. Image
 * cells load a 200x200 thumbnail through the host BasicActivity's image worker and keep their path
 * in view tags. onClick is shared by all cells and dispatches on view id: it opens the host's
 * image picker, deletes a path, or shows the full image. START_STATE tells onClick which activity
 * the context is: 0 for owner, 1 for MM and 2 for profile edit.
 */
package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.activity.EditProfileActivity;
import com.welvatro.ttdc.activity.MMActivity;
import com.welvatro.ttdc.activity.OwnerActivity;
import com.welvatro.ttdc.basic.BasicActivity;

import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class SendImageAdapter extends HemaAdapter implements
		View.OnClickListener {

	private static final int TYPE_ADD = 0;
	private static final int TYPE_IMAGE = 1;

	private View rootView;
	private ShowLargeImageView mView;
	private ArrayList<String> images;
	/**
	 * Picks the cast in onClick; any value other than 0, 1 or 2 leaves the add button with no
	 * effect.
	 */
	private int START_STATE = 0;

	/**
	 * 发表动态适配器
	 */
	public SendImageAdapter(Context mContext, View rootView,
                            ArrayList<String> images, int START_STATE) {
		super(mContext);
		this.rootView = rootView;
		this.images = images;
		this.START_STATE = START_STATE;
	}

	@Override
	public int getCount() {
		int count = images == null ? 0 : images.size();
		// One extra cell holds the add button while there are fewer than 30 images. For example, 3
		// images give 4 cells, and 30 or more give exactly 30 with no add cell, so images past the
		// 30th are not shown.
		if(count < 30) {
			count = count + 1;
		} else {
			count = 30;
		}
		return count;
	}

	@Override
	public boolean isEmpty() {
		// True when there are no images, even though getCount still returns 1 for the add cell.
		int count = images == null ? 0 : images.size();
		return count == 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		int res = 0;
		int length = images == null ? 0 : images.size();
		int count = getCount();
		// The last cell is the add cell only while there are fewer than 30 images; with 3 images,
		// position 3 is TYPE_ADD.
		if(length < 30) {
			if (position == count - 1) {
				res = TYPE_ADD;
			} else {
				res = TYPE_IMAGE;
			}
		} else {
			res = TYPE_IMAGE;
		}
		return res;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the grid recycle add cells and image cells separately, so a convertView
		// passed in always matches the type being bound.
		return 2;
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
		View view = null;
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_ADD:
				view = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_sendblog_add, null);
				holder = new ViewHolder();
				findView(view, holder);
				view.setTag(R.id.TAG_VIEWHOLDER, holder);
				break;
			case TYPE_IMAGE:
				view = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_sendblog_image, null);
				holder = new ViewHolder();
				findView(view, holder);
				view.setTag(R.id.TAG_VIEWHOLDER, holder);
				break;
			}
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
		}
		switch (type) {
		case TYPE_ADD:
			setDataAdd(position, holder);
			break;
		case TYPE_IMAGE:
			setDataImage(position, holder);
			break;
		}
		return view;
	}
	
	/** 添加 */
	private void setDataAdd(int position, ViewHolder holder) {
		holder.addButton.setEnabled(true);
		holder.addButton.setOnClickListener(this);
	}
	
	/**
	 * 设置显示
	 * @param position
	 * @param holder
	 */
	private void setDataImage(int position, ViewHolder holder) {
		holder.deleteButton.setEnabled(true);
		holder.imageView.setEnabled(true);
		String path = images.get(position);//返回的是路径
		// onClick reads this default tag back to learn which path to delete.
		holder.deleteButton.setTag(path);
		holder.deleteButton.setOnClickListener(this);
		holder.imageView.setCornerRadius(5);
		
		// The context must be a BasicActivity, since its shared imageWorker loads the thumbnail;
		// any other context throws ClassCastException.
		BasicActivity activity = (BasicActivity) mContext;
		XtomImageTask task = new XtomImageTask(holder.imageView, path, 
				mContext, new XtomImageTask.Size(200, 200));
		activity.imageWorker.loadImage(task);
		
		// The path is kept under R.id.TAG, and onClick reads it back to open the large view.
		holder.imageView.setTag(R.id.TAG, path);
		holder.imageView.setOnClickListener(this);
	}

	private void findView(View view, ViewHolder holder) {
		holder.addButton = (Button) view.findViewById(R.id.button);
		holder.imageView = (RoundedImageView) view.findViewById(R.id.imageview);
		holder.deleteButton = (ImageButton) view.findViewById(R.id.delete);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.button:
				// The context must be the activity type matching START_STATE, or the cast throws
				// ClassCastException.
				switch (START_STATE) {
				case 0:
					OwnerActivity activity_owner = (OwnerActivity) mContext;
					activity_owner.showImageWay();
					break;
				case 1:
					MMActivity activity_MM = (MMActivity) mContext;
					activity_MM.showImageWay();
					break;
				case 2:
					EditProfileActivity activity_MMEdit = (EditProfileActivity) mContext;
					activity_MMEdit.showImageWay();
					break;
				}
				break;
			case R.id.delete:
				String dPath = (String) v.getTag();
				// Removes the first entry equal to the path, so only one of several duplicate
				// paths goes. The grid and the count label in rootView are then refreshed.
				images.remove(dPath);
				notifyDataSetChanged();
				
				TextView album_num_text = (TextView) rootView.findViewById(R.id.info_album_num_text);
				album_num_text.setText("已选择"+images.size()+"张照片...点击查看全部");
				break;
			case R.id.imageview:
				String iPath = (String) v.getTag(R.id.TAG);
				// A new large-image view is built on each tap, and its path is set after it is
				// shown.
				mView = new ShowLargeImageView((Activity) mContext, rootView);
				mView.show();
				mView.setImagePath(iPath);
				break;
		}
	}
	
	private static class ViewHolder {
		Button addButton;
		RoundedImageView imageView;
		ImageButton deleteButton;
	}
}
