/*
 * Starts image picking from either an Activity or a Fragment: the system gallery, the custom album
 * screen, or the camera saving to a temporary jpg file. Each result comes back to the host's
 * onActivityResult under the album or camera request code given to the constructor. The camera
 * path is stored when camera() runs, so getCameraImage() should be read after that call.
 */
package com.welvatro.ttdc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.welvatro.ttdc.activity.AlbumActivity;

import java.io.File;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

public class BottomImageWay extends XtomObject{
	/**调用相册的请求码*/
	protected int albumRequestCode;
	/**调用相机的请求码*/
	protected int cameraRequestCode;
	/**
	 * Each constructor sets only one of these two hosts; every method tries mContext first and
	 * falls back to mFragment.
	 */
	private Activity mContext;
	private Fragment mFragment;
	
	/**
	 * Replaced on every camera() call and null before the first one.
	 */
	private String imagePathByCamera;//拍照保存的临时图片
	private static final String IMAGE_TYPE = ".jpg";
	private AlertDialog.Builder mBuilder;
	public BottomImageWay(Activity mContext, int albumRequestCode,
			int cameraRequestCode) {
		super();
		this.mContext = mContext;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	public BottomImageWay(Fragment mFragment, int albumRequestCode,
			int cameraRequestCode) {
		super();
		this.mFragment = mFragment;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	public void album(){
		Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if(mContext != null){
			mContext.startActivityForResult(intent, albumRequestCode);
		}else{
			mFragment.startActivityForResult(intent, albumRequestCode);
		}
	}
	/**跳转到自定义相册*/
	public void albumArray(){
		// Uses the fragment's activity as the context when no Activity was given.
		Intent intent = new Intent(mContext == null?mFragment.getActivity():mContext,AlbumActivity.class);
		// Passes a cap of 30 under the key limitCount.
		intent.putExtra("limitCount", 30);
		if(mContext != null){
			mContext.startActivityForResult(intent, albumRequestCode);
		}else{
			mFragment.startActivityForResult(intent, albumRequestCode);
		}
	}

	public void camera(){
		String imageName = XtomBaseUtil.getFileName() + IMAGE_TYPE;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filedir = XtomFileUtil.getTempFileDir(mContext == null?mFragment.getActivity():mContext);
		imagePathByCamera = filedir + imageName;
		File filepath = new File(filedir);
		if (!filepath.exists()) {
			// mkdir creates only the last folder level.
			filepath.mkdir();
		}
		File file = new File(filepath, imageName);
		// Handing the camera a file URI as EXTRA_OUTPUT makes it write the full image to this
		// file.
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		if(mContext != null){
			mContext.startActivityForResult(intent, cameraRequestCode);
		}else{
			mFragment.startActivityForResult(intent, cameraRequestCode);
		}
	}

	/**
	 * 获得相机拍摄的图片本地路径
	 */
	public String getCameraImage() {
		return imagePathByCamera;
	}
	
}
