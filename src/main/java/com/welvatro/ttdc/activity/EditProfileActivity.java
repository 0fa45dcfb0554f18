/*
 * Lets the signed-in user edit a profile: nickname and hobby through child screens, a new avatar
 * by camera or gallery plus a square crop, and extra album pictures that are compressed into a
 * temp folder. The grid list imagesLists mixes server pictures, which carry an id, with local
 * files, which have none. Submitting saves the user and then uploads the local files one request
 * at a time, each FILE_UPLOAD success starting the next. When an avatar was cropped, the chain
 * begins with an avatar upload and ends with an application sent for review, which then disables
 * nickname and hobby editing. Local files still listed are deleted when the activity is destroyed.
 */
package com.welvatro.ttdc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.adapter.LoadAlbumAdapter;
import com.welvatro.ttdc.appconfig.BasicConfig;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.model.AlbumLoadModel;
import com.welvatro.ttdc.model.AlbumModel;
import com.welvatro.ttdc.model.FileUploadResult;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.utils.BottomImageWay;
import com.welvatro.ttdc.view.BottomPopuWindow;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

public class EditProfileActivity extends BasicActivity{
	private ImageButton titleLeft;
	private Button titleRight;
	private TextView titleText;
	FrameLayout toptitle_frame;
	private ImageView circle_pic;
	
	private TextView info_nick,info_sex,info_age,info_hobby,info_phone,info_album_num;
	private ImageView info_age_arrow;
	private RelativeLayout info_carstyle_layout,info_carnum_layout,info_hobby_layout,info_album_layout;
	private TextView info_carstyle,info_carnum;
	private ImageView info_avatar;
	private GridView album_grideView;
	private View rootView;
	private Button info_look_audit;
	
	/**
	 * nick_name and hobby hold the values read at submit, and the CLIENT_SAVE success writes them
	 * back into user.
	 */
	private String nick_name,age,username,hobby,sex,tempToken;
	private BottomPopuWindow bottom_popuwindow;
	/**
	 * JUDGE_SELECT_STATE picks what a picker result does: 0 crops one image as the avatar, 1
	 * compresses images into the album. ACATAR_STATE is 1 only while a submit includes the new
	 * avatar, which makes the upload chain end with applySaveInfo.
	 */
	private int JUDGE_SELECT_STATE = 0,BACK_STATE=0,ACATAR_STATE=0;
	/**
	 * Passed to LoadAlbumAdapter as an int and to LookAlbumActivity; it becomes "1" once an
	 * application was saved, so it must stay a numeric string for Integer.parseInt.
	 */
	private String adapterState = "0";

	public BottomImageWay bottomImageWay;//拍照选择类
	public BottomImageWay bottomImageWayGride;
	private String imagePathCamera;//拍照地址
	private String tempPath,video_path,avatar_path = null;//裁剪后临时图片地址
	/**
	 * Index into nativeImages of the next file to upload, which equals the album uploads started
	 * so far; reset at each submit.
	 */
	private int count = 0;
	/**
	 * item1 and item2 from the avatar upload reply, later passed to applySaveInfo.
	 */
	private String[] item_Paths;
	private User user;
	
	/**
	 * Everything the grid shows, in order; an entry with a null id is a local file still to
	 * upload.
	 */
	private ArrayList<AlbumLoadModel> imagesLists = new ArrayList<AlbumLoadModel>();
	/**
	 * Upload queue built at submit from the local entries of imagesLists.
	 */
	private ArrayList<String> nativeImages = new ArrayList<String>();
	private LoadAlbumAdapter loadAdapter;
	
	@SuppressWarnings("hiding")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_edit_user_info);
		super.onCreate(savedInstanceState);
		// Both branches build the same BottomImageWay; after recreation only the saved camera path
		// is put back, so a camera result that reaches the new instance still has a file to crop.
		if (savedInstanceState == null) {
			bottomImageWay = new BottomImageWay(mContext,1,2);
		} else {
			this.imagePathCamera = savedInstanceState.getString("imagePathCamera");
			bottomImageWay = new BottomImageWay(mContext,1,2);
		}
		// The picker mode starts as the avatar crop on each creation.
		JUDGE_SELECT_STATE = 0;
		// The adapter exists from the start, so a photo cropped or compressed before the album
		// list arrives, or when that request fails, is still added to the grid.
		loadAdapter = new LoadAlbumAdapter(mContext, imagesLists, rootView, 0, 1, user.getToken());
		// initAlbumDate runs on each creation; its IMG_LIST reply then refills imagesLists and
		// swaps in a new adapter.
		initAlbumDate();
	}
	
	@Override
	protected void getExras() {
		// user is shared by the whole activity and updated at CLIENT_SAVE; tempToken is the token
		// every save and upload call sends.
		user = BasicApplication.getInstance().getUser();
		username = user.getMobile();
		tempToken = user.getToken();
		log_i("username = "+username);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(bottomImageWay != null)
		{
			// Stores the path of the photo being taken so it survives the activity being recreated
			// while the camera app is in front.
			outState.putString("imagePathCamera",
					this.bottomImageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Bundle bundle = null;
		if (data != null) {
			bundle = data.getExtras();
		}
		// Cancelled results are ignored, so the screen keeps its current state.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case 1:// 获取相册
				// The same request code means a single avatar pick in mode 0 and a multi-image
				// album add in mode 1.
				switch (JUDGE_SELECT_STATE) {
				case 0:
					this.album(data);
					break;
				case 1:
					this.album2(data);
					break;
				default:
					break;
				}
				break;
			// 从照相机获取
			case 2:// 获取拍照
				switch (JUDGE_SELECT_STATE) {
				case 0:
					this.camera();
					break;
				case 1:
					this.camera2();
					break;
				default:
					break;
				}
				break;
			case 3:
			{
				// tempPath is the crop output file that getTempFile created when this crop was
				// started.
				imageWorker.loadImage(new ImageTask(info_avatar, tempPath, mContext,
						new XtomImageTask.Size(280, 280)));
				// An avatar cropped before leaves the album, so only the latest one is uploaded.
				for (int i = imagesLists.size() - 1; i >= 0; i--) {
					if (avatar_path != null && avatar_path.equals(imagesLists.get(i).getUrl())) {
						imagesLists.remove(i);
					}
				}
				avatar_path = tempPath;
				
				// The avatar goes first in the grid and, having no id, is queued for upload at the
				// next submit.
				AlbumLoadModel albumLoadModel = new AlbumLoadModel();
				albumLoadModel.setId(null);
				albumLoadModel.setUrl(avatar_path);
				imagesLists.add(0,albumLoadModel);
				
				loadAdapter.notifyDataSetChanged();
				album_grideView.setAdapter(loadAdapter);
				// The count covers every entry, server and local.
				info_album_num.setText("已选择"+imagesLists.size()+"张照片...点击查看全部");	
				break;
			}
			case 101://获取昵称修改后的返回类型
				if (!isNull(bundle.getString("RETURN_MESSAGE"))){
					info_nick.setText(bundle.getString("RETURN_MESSAGE"));}
				break;
			case 103://获取兴趣爱好修改后的返回类型
				info_hobby.setText(bundle.getString("RETURN_MESSAGE"));
				break;
			case 106://获取相册列表中的最新列表
			{
				// 获取返回要删除的数据
				if ( bundle.getSerializable("ALBUM_RESPONSE_DELETE") != null) {
					@SuppressWarnings("unchecked")
					ArrayList<AlbumLoadModel> deleteImageLists = (ArrayList<AlbumLoadModel>) bundle
							.getSerializable("ALBUM_RESPONSE_DELETE");
					// Deletions are matched by URL, so server pictures and local files are found
					// the same way.
					for (int i = 0; i < deleteImageLists.size(); i++) {
						for (int j = 0; j < imagesLists.size(); j++) {
							if (deleteImageLists.get(i).getUrl().equals(
									imagesLists.get(j).getUrl())) {
								imagesLists.remove(j);
							}
						}
					}
					loadAdapter.notifyDataSetChanged();
				}
				// 获取最新要添加的数据
				if (bundle.getSerializable("ALBUM_RESPONSE_ADD") != null) {
					@SuppressWarnings("unchecked")
					ArrayList<AlbumLoadModel> newAddImageLists = (ArrayList<AlbumLoadModel>) bundle.getSerializable("ALBUM_RESPONSE_ADD");
					// Added entries go after the existing ones.
					for (int i = 0; i < newAddImageLists.size(); i++) {
					imagesLists.add(newAddImageLists.get(i));
					}
					loadAdapter.notifyDataSetChanged();
				}
				// Reattaching the adapter redraws the grid even when neither extra was present.
				album_grideView.setAdapter(loadAdapter);
				info_album_num.setText("已选择"+imagesLists.size()+"张照片...点击查看全部");	
				
				break;
			}
			}
		}
	}
	public void initAlbumDate(){
		// Type "11" is the value the album uploads also send, so this reads back this user's album
		// pictures.
		getNetWorker().getAlbum(user.getToken(), "11", user.getId());
	}
	// 从照相机获取
	private void camera() {
		// The path of the latest photo comes from bottomImageWay. The path restored in onCreate
		// serves when the activity was recreated and bottomImageWay has none.
		if (bottomImageWay.getCameraImage() != null) {
			imagePathCamera = bottomImageWay.getCameraImage();
		}
		log_i("imagePathCamera=" + imagePathCamera);
		// Request code 3 routes the crop result to the avatar branch of onActivityResult.
		editImage(imagePathCamera,3);
	}

	// 从相册中取图片
	private void album(Intent data) {

		if (data != null) {
		// 用户操作完成, 结果码返回是-1即RESULT_OK, 并且携带数据
		Uri selectedImageUri = data.getData();
		final String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(mContext);
		loader.setUri(selectedImageUri);
		loader.setProjection(proj);
		final CursorLoader finalLoader = loader;
		finalLoader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
			@Override
			public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
				// The picked content Uri is resolved to a file path through the DATA column,
				// because the crop is started from a File. Only the first row is read. A provider
				// that gives no cursor, or no path in it, starts no crop.
				if (cursor == null) {
					return;
				}
				int columnIndex = cursor
						.getColumnIndexOrThrow(proj[0]);
				cursor.moveToFirst();
				String imagepath = cursor.getString(columnIndex);
				if (imagepath != null) {
					editImage(imagepath,3);
				}
				finalLoader.stopLoading();
				cursor.close();
			}
		});
		finalLoader.startLoading();
		}
	}
   /**
    * Wraps the local path as a file Uri and starts the crop; the caller's request code decides
    * where the result is handled.
    */
   private void editImage(String path, int requestCode){
	   File file = null;
		file = new File(path);
		startPhotoZoom(Uri.fromFile(file),requestCode);
   }
	private void startPhotoZoom(Uri uri, int requestCode) 
	{
		// Square crop: aspect 640 to 640 is 1:1, output 640 by 640. With return-data false the
		// picture is written only to the EXTRA_OUTPUT file, which getTempUri creates and records
		// in tempPath.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}
	/**
	 * Each call points tempPath at a new empty jpg in the temp folder, so only the crop started
	 * last can be read back in case 3. A failed createNewFile is ignored and the File is still
	 * returned.
	 */
	private File getTempFile()
	{
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		tempPath = savedir+XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(tempPath);
		try {
			file.createNewFile();
		} catch (IOException e) {}
		return file;
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// A wait dialog is shown only for upload and save requests; the album list loads without
		// one.
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			this.showProgressDialog("正在上传资料请稍后");
			break;
		case CLIENT_SAVE:
			this.showProgressDialog("正在保存注册信息");
			break;
		case APPLY_SAVE:
			this.showProgressDialog("正在保存注册信息");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Closes the dialog opened for the same three kinds in callBeforeDataBack.
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
		case CLIENT_SAVE:
		case APPLY_SAVE:
			this.cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Avatar path of a submit. Example with an avatar and local pictures A and B:
			// nativeImages is [avatar, A, B]; the reply to the avatar upload comes with count 0
			// and fills item_Paths; the next replies upload avatar, A and B as album pictures,
			// raising count to 3; the reply after B finds count equal to the size and sends
			// applySaveInfo.
			if(ACATAR_STATE == 1)
			{
				// count is 0 only on the reply to the avatar upload started in CLIENT_SAVE,
				// because that upload does not raise it.
				if (count == 0) {
					item_Paths = new String[2];
					@SuppressWarnings("unchecked")
					HemaArrayResult<FileUploadResult> upResponsePic = (HemaArrayResult<FileUploadResult>) baseResult;
					FileUploadResult fileUpResultPic = upResponsePic.getObjects().get(0);
					item_Paths[0] = fileUpResultPic.getItem1();
					item_Paths[1] = fileUpResultPic.getItem2();
				}
				// Each reply starts the next upload; a failed upload ends the chain, since the
				// failure callbacks start nothing.
				if (count < nativeImages.size() && nativeImages.size() != 0) {
					log_i("上传相册第" + count + "张照片");
					getNetWorker().fileUpload(tempToken, "11", user.getId(),"0",count+"","无",nativeImages.get(count));
					count++;
					break;
				}else {
				// Car type and number are sent only for this sex value, matching the rows
				// setListener shows; other users send "0" for both.
				if("男".equals(user.getSex()))
				{
					getNetWorker().applySaveInfo(tempToken,
							user.getAge(),
							user.getMobile(),
							"3",
							info_carstyle.getText().toString(),
							info_carnum.getText().toString(),
							item_Paths[0],
							item_Paths[1],
							user.getUrl());
				}else
				{
					getNetWorker().applySaveInfo(tempToken,
							user.getAge(),
							user.getMobile(),
							"3",
							"0",
							"0",
							item_Paths[0],
							item_Paths[1],
							user.getUrl());
				}
				break;
				}
			}else
			{
				// Plain save path: the same one-at-a-time chain, ending in a success message
				// instead of an application.
				if (count < nativeImages.size() && nativeImages.size() != 0) {
					log_i("上传相册第" + count + "张照片");
					getNetWorker().fileUpload(tempToken, "11", user.getId(),"0",count+"","无",nativeImages.get(count));
					count++;
					break;
				}else {
					
					if(ACATAR_STATE == 1)
					{
						if("男".equals(user.getSex()))
						{
							getNetWorker().applySaveInfo(tempToken,
									user.getAge(),
									user.getMobile(),
									"3",
									info_carstyle.getText().toString(),
									info_carnum.getText().toString(),
									item_Paths[0],
									item_Paths[1],
									user.getUrl());
						}else {
							getNetWorker().applySaveInfo(tempToken,
									user.getAge(),
									user.getMobile(),
									"3",
									"0",
									"0",
									item_Paths[0],
									item_Paths[1],
									user.getUrl());
						}
					}else {
						// Resetting count lets a later submit start its uploads from the first
						// entry again; the album read again gives the pictures sent their ids.
						count = 0;
						initAlbumDate();
						this.showTextDialog("修改成功");
					}
				}
			}
			break;
		case CLIENT_SAVE:
			// The local user is updated only after the server accepted the save.
			user.setNickname(nick_name);
			user.setHobby(hobby);
			if(ACATAR_STATE == 0)
			{
				// Without a new avatar the first album upload starts here; with an empty queue the
				// save is already complete.
				if (count < nativeImages.size() && nativeImages.size() != 0) {
					log_i("上传相册第" + count + "张照片");
					getNetWorker().fileUpload(tempToken, "11", user.getId(),"0",count+"","无",nativeImages.get(count));
					count++;
				}else{
					this.showTextDialog("修改成功");
				}
				
			}else
			{
				// Removing before inserting keeps the avatar queued once and first, so it is the
				// first album upload after the avatar upload.
				nativeImages.remove(avatar_path);
				nativeImages.add(0,avatar_path);
				// The avatar itself is uploaded with type "7"; its reply reaches FILE_UPLOAD with
				// count still 0.
				getNetWorker().fileUpload(tempToken,"7","0","0","0","无",avatar_path);
			}
			break;
		case APPLY_SAVE:
			this.showTextDialog("头像修改成功请等待审核");
			// After the application, nickname and hobby can no longer be edited and the audit
			// progress button appears.
			info_look_audit.setVisibility(View.VISIBLE);
			info_nick.setEnabled(false);
			info_hobby_layout.setEnabled(false);
			
			BACK_STATE = 1;
			adapterState = "1";
			// The new adapter in mode 1 replaces the old one, so later notifyDataSetChanged calls
			// reach this one.
			loadAdapter = new LoadAlbumAdapter(mContext, imagesLists, rootView, 1, 1, user.getToken());
			album_grideView.setAdapter(loadAdapter);
			// The album read again gives the pictures sent their ids.
			initAlbumDate();
			break;
		case IMG_LIST:

			@SuppressWarnings("unchecked")
			HemaPageArrayResult<AlbumModel> albumResult = (HemaPageArrayResult<AlbumModel>) baseResult;
			ArrayList<AlbumModel> albumaudits = albumResult.getObjects();
			
			// The server list replaces everything shown. Every entry built here gets an id, so
			// none of them is uploaded again or deleted as a local file. The adapter keeps the
			// state adapterState holds.
			if (imagesLists.size() != 0) {
				imagesLists.clear();
			}
			for (int i = 0; i < albumaudits.size(); i++) {
				AlbumLoadModel albumLoadModel = new AlbumLoadModel();
				albumLoadModel.setId(albumaudits.get(i).getId());
				albumLoadModel.setUrl(albumaudits.get(i).getImgurl());
				albumLoadModel.setBigUrl(albumaudits.get(i).getImgurlbig());
				imagesLists.add(albumLoadModel);
			}
			
			// Rebuilt instead of notified, because adapterState may have changed since the old
			// adapter was made.
			loadAdapter = new LoadAlbumAdapter(mContext, imagesLists, rootView, Integer.parseInt(adapterState), 1, user.getToken());
			album_grideView.setAdapter(loadAdapter);

			break;
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// The server's message is shown and the chain stops; count keeps its place until the
			// next submit resets it.
			log_i("相册上传失败");
			this.showTextDialog(baseResult.getMsg());
			break;
		case CLIENT_SAVE:
			this.showTextDialog(baseResult.getMsg());
			break;
		case APPLY_SAVE:
			this.showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Transport failures show fixed messages; failedType is not looked at.
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			this.showTextDialog("上传个人相册失败");
			log_i("上传近期照片失败");
			break;
		case CLIENT_SAVE:
			this.showTextDialog("保存注册信息失败");
			break;
		case APPLY_SAVE:
			this.showTextDialog("保存认证信息失败");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void findView() {

		// Only binds views; setListener fills them from user.
		titleText = (TextView)this.findViewById(R.id.text_title);
		titleLeft = (ImageButton)this.findViewById(R.id.button_title_left);
		titleRight = (Button)this.findViewById(R.id.button_title_right);
		toptitle_frame = (FrameLayout)this.findViewById(R.id.title_top);
		
		circle_pic = (ImageView) findViewById(R.id.perfect_info_circle);
		info_avatar = (ImageView) findViewById(R.id.perfect_info_avatar);
		info_nick = (TextView) findViewById(R.id.perfect_info_setnick);
		info_sex = (TextView) findViewById(R.id.perfect_info_setsex);
		info_age = (TextView) findViewById(R.id.perfect_info_setage);
		info_carstyle_layout = (RelativeLayout) findViewById(R.id.edit_info_carstyle_layout);
		info_carstyle = (TextView) findViewById(R.id.edit_info_set_carstyle);
		info_carnum_layout = (RelativeLayout) findViewById(R.id.edit_info_carnum_layout);
		info_carnum = (TextView) findViewById(R.id.edit_info_set_carnum);
		info_phone = (TextView) findViewById(R.id.perfect_info_setphone);
		info_hobby = (TextView) findViewById(R.id.perfect_info_sethobby);
		info_hobby_layout = (RelativeLayout) findViewById(R.id.perfect_info_hobbylayout);
		
		info_album_layout = (RelativeLayout) findViewById(R.id.info_album_relalayout);
		album_grideView = (GridView) findViewById(R.id.info_album_gridview);
		info_album_num = (TextView) findViewById(R.id.info_album_num_text);
		rootView = findViewById(R.id.info_passenger_rootview);
		info_look_audit = (Button) findViewById(R.id.info_look_progres);

		info_age_arrow = (ImageView) findViewById(R.id.perfect_info_age_arrow);
	}

	@Override
	protected void setListener() {
		toptitle_frame.setBackgroundColor(Color.parseColor("#2ecc71"));
		titleText.setText("修改信息");
		titleText.setTextColor(Color.WHITE);
		
		titleLeft.setBackgroundResource(R.drawable.title_white_back_arrow);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setText("提交");
		titleRight.setTextColor(Color.WHITE);
		titleRight.setOnClickListener(new FinishListener());

		// Loads the current avatar from its remote URL, rounded by ImageTask.
		loadingAvatar(user.getAvatar(), info_avatar);
		info_avatar.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				JUDGE_SELECT_STATE = 0;
				showavatarPopu();
			}
		});

		//信息旋转动画
		Animation mAnimation = AnimationUtils.loadAnimation(this,  
                R.anim.cirl_animal); 
        mAnimation.setInterpolator(new LinearInterpolator()); //用来设定动画如何随时间变化
        circle_pic.startAnimation(mAnimation); //开始动画

        info_nick.setText(user.getNickname());
        info_nick.setOnClickListener(new starInfoActivityClick());
        // Sex and age are shown in grey and get no click listener, so they cannot be edited here.
        info_sex.setTextColor(Color.parseColor("#D4D4D4"));
        info_sex.setText(user.getSex());
        info_age.setText(user.getAge());
        info_age.setTextColor(Color.parseColor("#D4D4D4"));
        info_age_arrow.setVisibility(View.INVISIBLE);
        
        //判断性别显示车辆信息
        if ("男".equals(user.getSex())) {
        	info_carstyle_layout.setVisibility(View.VISIBLE);
            info_carnum_layout.setVisibility(View.VISIBLE);
            info_carstyle.setText(user.getCartype());
            info_carnum.setText(user.getCarnumber());
		}else {
			info_carstyle_layout.setVisibility(View.GONE);
			info_carnum_layout.setVisibility(View.GONE);
		}
        //显示手机号
        String user_phone = user.getMobile();
        // Masks four digits: for 12345678901 the first three and everything from index 7 are kept,
        // giving 123****8901. A number shorter than 7 characters would throw.
        info_phone.setText(user_phone.substring(0, 3)+"****"+user_phone.substring(7,user_phone.length()));
        info_phone.setTextColor(Color.parseColor("#D4D4D4"));
        info_hobby.setText(user.getHobby());
        
        info_hobby_layout.setOnClickListener(new starInfoActivityClick());
        //显示相册照片
		info_album_num.setText("暂未添加新的图片");
		info_album_layout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// LookAlbumActivity gets the whole list and the adapter mode; its deletions and
				// additions come back under request 106.
				Intent in = new Intent(mContext,LookAlbumActivity.class);
				in.putExtra("SHOWADAPTERSTATE", adapterState);
				Bundle bundle = new Bundle();
				bundle.putSerializable("LOADLISTANDDELETE",imagesLists);
				in.putExtras(bundle);
				startActivityForResult(in, 106);//相册查看
			}
		});
		//查看审核进度按键是否显示
		info_look_audit.setVisibility(View.GONE);
		// Hidden just above until APPLY_SAVE shows it; it opens the audit progress screen.
		info_look_audit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext,AuditProgressActivity.class);
				startActivity(in);
			}
			
		});
	}
	/**
	 * Entry for adding album pictures: mode 1 makes the popup's picks go through camera2 and
	 * album2 instead of the crop.
	 */
	public void showImageWay(){
		JUDGE_SELECT_STATE = 1;
		this.showavatarPopu();
	};
	
	// 私有类：提交修改
	private class FinishListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The nickname is required; the hobby may be empty.
			nick_name = info_nick.getText().toString();
			if (isNull(nick_name)) {showTextDialog("请输入昵称");return;}
			hobby = info_hobby.getText().toString();
			// Only entries without an id, meaning local files, are queued for upload. Server
			// images are skipped. Queue and counter start afresh at each submit.
			nativeImages.clear();
			count = 0;
			for (int i = 0; i < imagesLists.size(); i++) {
				if (isNull(imagesLists.get(i).getId())) {
					nativeImages.add(imagesLists.get(i).getUrl());
				}
			}
			// Without a new avatar the save starts at once. With one, nothing is sent unless the
			// user confirms the review prompt; cancelling leaves the queue built but unsent.
			if(isNull(avatar_path))
			{
				ACATAR_STATE = 0;
				getNetWorker().saveUser(tempToken, nick_name, hobby);
			}else
			{
				BasicUtil basicUtil = new BasicUtil() {
					@Override
					public void positiveMethod() {
						super.positiveMethod();
						ACATAR_STATE = 1;
						getNetWorker().saveUser(tempToken, nick_name, hobby);
					}

					@Override
					public void negativeMethod() {
						super.negativeMethod();
					}
				};
				// A static field, so the color stays set for later dialogs that use BasicUtil.
				BasicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
				basicUtil.showPosiNegativeDialog(mContext, "修改头像需要重新审核确定修改吗？");
			}
			
		}
	}
	
	/*
	 * 底部显示样式区域
	 * */
	private View.OnClickListener popuwidnwavatarOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The camera button ignores the mode; only the album button differs between single and
			// multiple picks.
			bottom_popuwindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_first://拍照
				bottomImageWay.camera();
				break;
			case R.id.btn_take_second:
				switch (JUDGE_SELECT_STATE) {
				case 0://从相册中选择1张图片
					bottomImageWay.album();
					break;
				case 1://从相册中选择多张图片
					bottomImageWay.albumArray();
				default:
					break;
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		// Local crops and compressed copies still in the list are deleted before the activity
		// goes.
		deleteCompressPics();
		super.onDestroy();
	}

	private void deleteCompressPics() {
		// Collects the paths first, then deletes them; server entries, which have an id, are left
		// alone.
		ArrayList<String> deleteTemp = new ArrayList<String>();
		for (int i = 0; i < imagesLists.size(); i++) {
			if (isNull(imagesLists.get(i).getId())) {
				deleteTemp.add(imagesLists.get(i).getUrl());
			}
		}
		for (String string : deleteTemp) {
			File file = new File(string);
			file.delete();
		}
	}

	/**
	 * The camera photo is compressed rather than cropped, then added to the album.
	 */
	private void camera2() {
		String imagepath = bottomImageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}

	@SuppressWarnings("unchecked")
	private void album2(Intent data) {
		// Each picked path gets its own task, and each task's onPostExecute appends its own
		// compressed copy.
		if (data != null) {
			ArrayList<String> imgList = data
					.getStringArrayListExtra("images");
			if (imgList != null) {
				for (String img : imgList) {
					log_i(img);
					new CompressPicTask().execute(img);
				}
			}
		}
	}
	private class CompressPicTask extends AsyncTask<String , Void, Integer>{
		/**
		 * Set on the background thread and read in onPostExecute on the main thread, within the
		 * same task instance.
		 */
		String compressPath;
		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// The returned path is the file that onPostExecute adds to the grid.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path, BasicConfig.IMAGE_HEIGHT, BasicConfig.IMAGE_WIDTH, BasicConfig.IMAGE_QUALITY,savedir, mContext);
				return 0;
			} catch (IOException e) {
				return 1;
			}
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}
		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			// 0 adds a local entry with no id, queued at the next submit; 1 reports the
			// IOException.
			switch (result) {
			case 0:
				AlbumLoadModel albumLoadModel = new AlbumLoadModel();
				albumLoadModel.setId(null);
				albumLoadModel.setUrl(compressPath);
				imagesLists.add(albumLoadModel);
				loadAdapter.notifyDataSetChanged();
				info_album_num.setText("已选择"+imagesLists.size()+"张照片...点击查看全部");	
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			}
		};
	}

	/**
	 * 显示选择拍照的popuwindow
	 * */
	public void showavatarPopu() {
		// A new popup is built on each call and shown at the bottom, centred.
		bottom_popuwindow = new BottomPopuWindow(this,popuwidnwavatarOnClick,new String[]{"拍照","从相册选择"},false);
		bottom_popuwindow.showAtLocation(findViewById(R.id.perfect_info_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/*
	 *  加载个人头像
	 * */
	public void loadingAvatar(String path,ImageView view)
	{
		// A malformed URL only logs the error and leaves the avatar view as it was.
		try {
			URL url = new URL(path);
			ImageTask task = new ImageTask(view, url, mContext, null);
			imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	private class ImageTask extends XtomImageTask
	{
		public ImageTask(ImageView imageView, String path, Object context,
				Size size)
		{
			super(imageView, path, context, size);
		}

		public ImageTask(ImageView imageView, URL url, Object context, Size size)
		{
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap)
		{
			// Both constructors share this hook, so remote and cropped avatars are drawn with the
			// same 15 corner radius.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15.0f));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once, like the title arrow, dropping unsent edits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		return false;
	}
	/*
	 * 设置界面跳转类
	 * */
	private class starInfoActivityClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 响应昵称修改界面
			case R.id.perfect_info_setnick:
				// The current nickname is passed in, and the edited one returns as RETURN_MESSAGE
				// under request 101.
				Intent intent_nick = new Intent(EditProfileActivity.this,PerfectInfomation.class);
				intent_nick.putExtra("TITLE_NEMA", "编辑昵称");
				intent_nick.putExtra("HIDT_TEXT", "昵称(限定8个汉字以内)");
				intent_nick.putExtra("CONTENT_TEXT", info_nick.getText().toString());
				intent_nick.putExtra("LIMIT_TEXT", "NICK");
				startActivityForResult(intent_nick, 101);//修改昵称后返回类型
				break;
			case R.id.perfect_info_hobbylayout:
				Intent intent_hobby = new Intent(EditProfileActivity.this,HobbyActivity.class);
				intent_hobby.putExtra("TITLE_NEMA", "兴趣爱好");
				// An empty hobby sends a hint instead of content text.
				if (!isNull(info_hobby.getText().toString())) {
					intent_hobby.putExtra("CONTENT_TEXT", info_hobby.getText().toString());
				}else {
					intent_hobby.putExtra("HIDT_TEXT", "请编辑您的兴趣爱好");
				}
				startActivityForResult(intent_hobby, 103);//返回修改后的兴趣爱好
				break;
			}
		}
	}
}
