/*
 * Shows an editable grid of album photos, with a trailing "add" cell while fewer than 30 photos
 * are held, capped at 30 cells. getView picks one of two cell layouts from getItemViewType and
 * binds them through setDataAdd or setDataImage, all of which route clicks back to onClick. The
 * adapter keeps the caller's list reference, so deletions made here change that same list. A
 * confirmed delete updates the list and grid first, then asks the server to remove the photo only
 * when it has an id, reporting progress through OnTaskExecuteListener. activityType selects which
 * host activity receives "add" clicks and delete bookkeeping, and mContext must be an instance of
 * it.
 */
package com.welvatro.ttdc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.activity.EditProfileActivity;
import com.welvatro.ttdc.activity.GalleryShowPic;
import com.welvatro.ttdc.activity.LookAlbumActivity;
import com.welvatro.ttdc.activity.MMActivity;
import com.welvatro.ttdc.activity.OwnerActivity;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicNetTaskExecuteListener;
import com.welvatro.ttdc.basic.BasicNetWorker;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.model.AlbumLoadModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;

/**
 * Images are bound through BasicActivity.imageWorker, so mContext must also be a BasicActivity.
 */
public class LoadAlbumAdapter extends HemaAdapter implements View.OnClickListener {
    private static final int TYPE_ADD = 0;
    private static final int TYPE_IMAGE = 1;
    private Context mContext;
    private View rootView;
    /**
     * Replaced by the constructor's argument, so the initial empty list is only used if nothing is
     * assigned.
     */
    private ArrayList<AlbumLoadModel> imagesLists = new ArrayList<AlbumLoadModel>();
    //statetype=0表示为可编辑状态,statetype=1表示不可编辑状态
    public int stateType;
    /**
     * 0 to 3 select the LookAlbumActivity, EditProfileActivity, MMActivity or OwnerActivity host;
     * any other value makes add clicks do nothing.
     */
    private int activityType;
    private String token;
    private ShowLargeImageView mView;

    public LoadAlbumAdapter(Context mContext, ArrayList<AlbumLoadModel> imagesLists, View rootView, int stateType, int activityType, String token) {
        super(mContext);
        this.mContext = mContext;
        this.rootView = rootView;
        this.imagesLists = imagesLists;
        this.stateType = stateType;
        this.activityType = activityType;
        this.token = token;
    }

    @Override
    public int getCount() {
        // One extra cell holds the add button while the list has room; for 5 photos this returns
        // 6, and from 30 photos on it stays 30, so photos past index 29 are never shown.
        int count = imagesLists == null?0:imagesLists.size();
        if (count < 30) {
            return count + 1;
        }
        return 30;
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
    public int getItemViewType(int position) {
        int count = imagesLists == null?0:imagesLists.size();
        int total = getCount();
        if(count < 30){
            // Only the last cell is the add cell, e.g. with 5 photos getCount is 6 and position 5
            // is TYPE_ADD; at 30 photos there is no add cell.
            return position == (total - 1) ? TYPE_ADD:TYPE_IMAGE;
        }
        return TYPE_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        int count = imagesLists == null?0:imagesLists.size();
        // Reports empty when there are no photos even though getCount still returns 1 for the add
        // cell.
        return count == 0;
    }

    @SuppressWarnings("static-access")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both which layout is inflated and which binder runs, so a recycled view
        // always matches its type because getViewTypeCount reports both types.
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_ADD:

                    convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_sendblog_add, null);
                    holder = new ViewHolder();
                    findView(convertView, holder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
                    break;
                case TYPE_IMAGE:

                    convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_sendblog_image, null);
                    holder = new ViewHolder();
                    findView(convertView, holder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
                    break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
        }

        switch (type) {
            case TYPE_ADD:
                setDataAdd(position, holder);
                break;
            case TYPE_IMAGE:
                setDataImage(position, holder);
                break;
        }

        return convertView;
    }

    private void setDataAdd(int position, ViewHolder holder) {
        // Any stateType other than 1 counts as editable and shows the add button.
        if (stateType == 1) {
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setOnClickListener(this);
        }
    }
    private void setDataImage(int position, final ViewHolder holder) {
        if(stateType == 1){
            holder.deleteButton.setVisibility(View.GONE);
        }else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // The delete button carries its photo model so onClick knows which entry to remove.
            holder.deleteButton.setTag(imagesLists.get(position));
            holder.deleteButton.setOnClickListener(this);
        }
        holder.imageView.setCornerRadius(5);
        if(!(imagesLists.get(position) == null)){
            BasicActivity activity = (BasicActivity) mContext;
            // A photo without an id is treated as not yet uploaded and loaded from its stored path
            // as a plain square image; photos with an id come from the server and get rounded
            // corners through AvatarImageTask.
            if(isNull(imagesLists.get(position).getId())){
                XtomImageTask imageTask = new XtomImageTask(holder.imageView, imagesLists.get(position).getUrl(), mContext, new XtomImageTask.Size(360, 360));
                activity.imageWorker.loadImage(imageTask);
            }else {
                URL url = null;
                try {
                    url = new URL(imagesLists.get(position).getUrl());
                    XtomImageTask loadtask = new AvatarImageTask(holder.imageView,url,mContext,new XtomImageTask.Size(360,360));
                    activity.imageWorker.loadImage(loadtask);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
        }
        // Set under R.id.TAG so the image click can look up its model; the delete button uses the
        // plain tag instead.
        holder.imageView.setTag(R.id.TAG, imagesLists.get(position));
        holder.imageView.setOnClickListener(this);
    }

    private void findView(View view, ViewHolder holder) {
        holder.addButton = (Button) view.findViewById(R.id.button);
        holder.imageView = (RoundedImageView) view.findViewById(R.id.imageview);
        holder.deleteButton = (ImageButton) view.findViewById(R.id.delete);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                switch (activityType) {
                    case 3:
                        OwnerActivity activity_Owner = (OwnerActivity) mContext;
                        activity_Owner.showImageWay();
                        break;
                    case 2:
                        MMActivity activity_MM = (MMActivity) mContext;
                        activity_MM.showImageWay();
                        break;
                    case 1:
                        EditProfileActivity activity_Edit = (EditProfileActivity) mContext;
                        activity_Edit.showImageWay();
                        break;
                    case 0:
                        LookAlbumActivity activity_MyLookAlbum = (LookAlbumActivity) mContext;
                        activity_MyLookAlbum.showImageWay();
                        break;
                }
                break;
            case R.id.delete:
                // Kept in a field so the dialog's positive callback, which runs later, can read
                // the model chosen by this click.
                d_loadModel = (AlbumLoadModel) v.getTag();
                BasicUtil basicUtil = new BasicUtil() {
                    @Override
                    public void negativeMethod() {
                        super.negativeMethod();
                    }

                    @Override
                    public void positiveMethod() {
                        super.positiveMethod();
                        // The list is removed from and redrawn before any server reply, so a
                        // failed server delete does not restore the photo in the grid.
                        LoadAlbumAdapter.this.imagesLists.remove(d_loadModel);//界面删除
                        LoadAlbumAdapter.this.notifyDataSetChanged();
                        if (!LoadAlbumAdapter.this.isNull(d_loadModel.getId())) {//服务器删除
                            BasicNetWorker netWorker = new BasicNetWorker(mContext);
                            netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(mContext));
                            netWorker.deleteAlbumPic(token, d_loadModel.getId());
                        }
                        if(activityType == 0){
                            // For the album viewer, removed photos are collected in
                            // LookAlbumActivity's static list instead of updating a count label.
                            LookAlbumActivity.deleteImageLists.add(d_loadModel);
                        }
                        if (activityType != 0) {
                            // rootView must contain info_album_num_text for every activityType
                            // other than 0.
                            TextView album_num_text = (TextView) rootView.findViewById(R.id.info_album_num_text);
                            album_num_text.setText("已选择" + imagesLists.size() + "张照片...点击查看全部");
                        }
                    }
                };
                // Must be set before showPosiNegativeDialog for the dialog to use it.
                basicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
                basicUtil.showPosiNegativeDialog(mContext, "确定删除吗");
                break;
            case R.id.imageview:
                AlbumLoadModel i_loadModel = (AlbumLoadModel) v.getTag(R.id.TAG);
                // Falls back to 0 if no URL matches; the first photo with an equal URL wins, so
                // for the third photo with a unique URL this gives 2, passed on as the string "2".
                int select = 0;
                for (int i = 0; i < imagesLists.size(); i++) {
                    if (i_loadModel.getUrl().equals(imagesLists.get(i).getUrl())) {
                        select = i;
                        break;
                    }
                }
                Intent intent = new Intent(mContext, GalleryShowPic.class);
                Bundle mBundle = new Bundle();
                // The whole list is sent, so the gallery can page across all photos starting at
                // SHOWPOSITION.
                mBundle.putSerializable("IMAGESLIST", imagesLists);
                intent.putExtras(mBundle);
                intent.putExtra("SHOWPOSITION", select + "");
                mContext.startActivity(intent);
                break;
        }
    }

    private AlbumLoadModel d_loadModel;

    /**
     * Loads a server photo by URL and rounds the decoded bitmap's corners with radius 15 before it
     * is shown.
     */
    private class AvatarImageTask extends XtomImageTask{
        public AvatarImageTask(ImageView imageView, URL url, Object context, Size size) {
            super(imageView, url, context, size);
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap,15.0f));
        }
    }

    /**
     * Shared by both layouts; findView fills all three fields from whichever layout was inflated.
     */
    private static class ViewHolder {
        Button addButton;
        RoundedImageView imageView;
        ImageButton deleteButton;
    }

    /**
     * Handles only IMG_REMOVE tasks. basicUtil is created in onPreExecute, so that call must come
     * before onPostExecute or the failure callbacks, which reuse it.
     */
    private class OnTaskExecuteListener extends BasicNetTaskExecuteListener{
        BasicUtil basicUtil;
        private OnTaskExecuteListener(Context mContext) {
            super(mContext);
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
            switch (information){
                case IMG_REMOVE:
                    basicUtil = new BasicUtil();
                    basicUtil.showTextDialog(mContext,"正在删除");
                    break;
            }
        }

        @Override
        public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
            switch (information){
                case IMG_REMOVE:
                    basicUtil.cancleDialog();
                    break;
            }
        }

        @Override
        public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
            BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
            switch (information){
                case IMG_REMOVE:
                    // Nothing to do because the photo was already removed from the grid before the
                    // request.
                    break;
            }
        }

        @Override
        public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
            BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
            switch (information){
                case IMG_REMOVE:
                    // Shows the server's own message for a rejected delete.
                    basicUtil.showTextDialog(mContext,baseResult.getMsg());
                    break;
            }
        }

        @Override
        public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
            BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
            switch (information){
                case IMG_REMOVE:
                    basicUtil.showTextDialog(mContext,"哎呀删除失败了");
                    break;
            }
        }
    }
}
