/*
 * Shows and edits a vehicle owner's profile, then submits it through a chain of network calls that
 * ends in an audit request. The judgeAuditState extra picks the mode: "0" is fully editable, "1"
 * is locked and fetches the stored profile, and "2" allows changes only to the car details, the
 * two pictures and the album. Pictures come from the camera or gallery through a popup. Single
 * pictures are cropped into a temp file and become the licence or car photo, while album pictures
 * are compressed and appended to imagesLists with a null id, which marks them as local. On submit,
 * FinishListener validates the fields and starts either saveUser or a file upload; each server
 * success then advances UPLOAD_STATE through the car photo, the licence and each queued local
 * album image, one at a time, before applySaveInfo sends the collected item paths.
 */
package com.welvatro.ttdc.activity;

import android.app.Activity;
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
import android.view.View.OnClickListener;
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
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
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

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageTask.Size;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

public class OwnerActivity extends BasicActivity {
	public BottomImageWay bottomImageWay;
	public BottomImageWay bottomImageWayGride;
	BottomPopuWindow bottom_popuwindow;
	/**
	 * Chooses where a crop result (request 3) goes: 0 is the licence view and drive_path, 1 is the
	 * car photo view, car_pic_path and the album head.
	 */
	private int SHOW_IMAGE_STATE=0;
	/**
	 * 0 means a picked picture is cropped as a single licence or car photo; 1 means picked
	 * pictures are compressed and added to the album grid.
	 */
	private int JUDGE_SELECT_STATE=0;
	/**
	 * 0 makes back just finish; set to 1 after a successful apply, so back opens LoginActivity
	 * instead.
	 */
	private int  BACK_STATE=0;
	/**
	 * Step of the upload chain that callBackForServerSuccess is waiting for: 0 is the car photo in
	 * the full flow, 1 the licence, 2 album images, 3 the car photo alone, 4 the licence alone.
	 */
	private int UPLOAD_STATE=0;
	/**
	 * Index in nativeImages of the next album image to upload; reset to 0 when the chain reaches
	 * applySaveInfo.
	 */
	private int count=0;
	private String nick_name;
	private String age;
	private String hobby;
	private String car_style;
	private String car_num;
	private String imagePathCamera;
	/**
	 * Upload results: slots 0 and 1 hold the car photo's two returned items, slot 2 the licence's.
	 */
	private String[] item_Paths=new String[3];
	private String tempToken;
	/**
	 * Local crop paths picked in this session; each stays null until its crop returns, and the
	 * submit branches test exactly that.
	 */
	private String car_pic_path;
	private String drive_path;
	private String username;
	private String sex;
	private String judgeAuditState;
	private User user;
	/**
	 * Set by getTempFile each time a crop is started; the request 3 result reads the picture from
	 * here.
	 */
	private String tempPath;
	/**
	 * Album entries shown in the grid; a null id marks a local file not yet uploaded, an id marks
	 * one loaded from the server.
	 */
	private ArrayList<AlbumLoadModel> imagesLists=new ArrayList<AlbumLoadModel>();
	/**
	 * Upload queue of local album paths, rebuilt on each submit.
	 */
	private ArrayList<String> nativeImages=new ArrayList<String>();
	private LoadAlbumAdapter loadAdapter;
	/**
	 * "1" makes most applySaveInfo calls send "1"; any other value sends "3".
	 */
	private String judgeAuditTyppe="0";
	
	
	private ImageView circle_pic;
	private ImageView info_avatar;
	private TextView info_nick;
	private TextView info_sex;
	private TextView info_age;
	private TextView info_carstyle;
	private TextView info_carnumber;
	private TextView info_phone;
	private TextView info_hobby;
	private RelativeLayout info_hobby_layout;
	private TextView info_invite;
	private RelativeLayout info_inviteLayout;
	private ImageView info_drive;
	private ImageView info_car_pic;
	private Button info_look_audit;
	private GridView album_grideView;
	private RelativeLayout info_album_layout;
	private TextView info_album_num;
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	FrameLayout toptitle_frame;
	private ShowLargeImageView mView;

	private View rootView;
	/**
	 * Local path the popup's preview button shows, set only when a picture already exists.
	 */
	private String showBigPicPath=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the lines after it use user,
		// judgeAuditState and the views, which in this class only getExras and findView assign.
		setContentView(R.layout.activity_owner_info);
		super.onCreate(savedInstanceState);
		// Both branches build the same BottomImageWay; only a recreated activity also gets back
		// the camera path saved in onSaveInstanceState.
		if(savedInstanceState==null){
			bottomImageWay = new BottomImageWay(mContext, 1, 2);
		}else{
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			bottomImageWay = new BottomImageWay(mContext, 1, 2);
		}
		SHOW_IMAGE_STATE=0;
		JUDGE_SELECT_STATE=0;
		// judgeAuditState must be a numeric string here, or parseInt throws and the screen fails
		// to open.
		loadAdapter=new LoadAlbumAdapter(mContext, imagesLists, rootView,Integer.parseInt(judgeAuditState), 3,user.getToken());
		album_grideView.setAdapter(loadAdapter);
		judgeActivityState();//判定当前是否可以进入相应的编辑模式
		// A first-time owner (state "0") also sees the message dialog on entry.
		if("0".equals(judgeAuditState))
		{
			showMessageDialog();
		}
	}
	@Override
	protected void getExras() {
		// The current user supplies the token used by every request and the mobile number shown
		// masked.
		user=BasicApplication.getInstance().getUser();
		username=user.getMobile();
		tempToken=user.getToken();
		judgeAuditState=getIntent().getStringExtra("JUDGEAUDITSTATE");
		judgeAuditTyppe=getIntent().getStringExtra("JUDGEAUDITTYPE");
		log_i("username = " + username);
	
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the camera file path across recreation so a camera result arriving later can still
		// find the shot.
		if (bottomImageWay != null) {
			outState.putString("imagePathCamera",
					bottomImageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// bundle stays null when no data comes back; cases 101 to 110 read it directly, so those
		// editor screens must return extras with their result.
		Bundle bundle=null;
		if(data!=null){
			bundle=data.getExtras();}
		// Any result other than RESULT_OK, such as a cancel, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request 1 is handled as a gallery pick and request 2 as a camera shot;
			// JUDGE_SELECT_STATE decides between cropping and album compression.
			case 1:
				switch (JUDGE_SELECT_STATE) {
				case 0:
					album(data);//裁剪
					break;
				case 1:
					album2(data);
					break;
				}
				
				break;
			case 2:
				switch (JUDGE_SELECT_STATE) {
				case 0:
					// The field is cleared so that camera() takes the path from bottomImageWay
					// instead of a stale one, unless the activity was recreated meanwhile and
					// only the path restored in onCreate has it.
					if(bottomImageWay.getCameraImage()!=null)
					{
						imagePathCamera=null;
					}
					camera();//裁剪
					break;
				case 1:
					camera2();
					break;
				}
				
				break;
			
			// Result of the crop started by startPhotoZoom; the picture is in tempPath, not in the
			// intent.
			case 3:
				if(SHOW_IMAGE_STATE==0)
				{
					drive_path=tempPath;
					imageWorker.loadImage(new ImageTask(info_drive, tempPath,mContext, new Size(280, 280)));
				}else if(SHOW_IMAGE_STATE==1)
				{
					// A car photo cropped before leaves the album, so only the latest one is uploaded.
					for(int i=imagesLists.size()-1;i>=0;i--)
					{
						if(car_pic_path!=null&&car_pic_path.equals(imagesLists.get(i).getUrl()))
						{
							imagesLists.remove(i);
						}
					}
					car_pic_path=tempPath;
					imageWorker.loadImage(new ImageTask(info_car_pic, tempPath, mContext, new Size(280, 280)));
					// The car photo is also shown in the avatar view.
					imageWorker.loadImage(new ImageTask(info_avatar, tempPath, mContext, new Size(280, 280)));
					// The entry has a null id, so submit queues it as local and deleteCompressPics
					// removes its file on destroy; inserting at 0 keeps it first in the grid.
					AlbumLoadModel albumLoadModel=new AlbumLoadModel();
					albumLoadModel.setId(null);
					albumLoadModel.setUrl(car_pic_path);
					imagesLists.add(0, albumLoadModel);
					info_album_num.setText("已选择"+imagesLists.size()+"张照片...点击查看全部");
					loadAdapter.notifyDataSetChanged();
					// The adapter is set again after the change as well as notified.
					album_grideView.setAdapter(loadAdapter);
				}
				break;
			case 101:
				if(!isNull(bundle.getString("RETURN_MESSAGE")))
				{
					info_nick.setText(bundle.getString("RETURN_MESSAGE"));
				}
				break;
			case 102:
				if(!isNull(bundle.getString("RETURN_MESSAGE")))
				{
					info_age.setText(bundle.getString("RETURN_MESSAGE"));
				}
				break;
			case 103:
				if(!isNull(bundle.getString("RETURN_MESSAGE")))
				{
					info_carstyle.setText(bundle.getString("RETURN_MESSAGE"));
				}
				break;
			case 104:
				if(!isNull(bundle.getString("RETURN_MESSAGE")))
				{
					info_carnumber.setText(bundle.getString("RETURN_MESSAGE"));
				}
				break;
			// Unlike the other fields, hobby is set even when the returned text is empty, so an
			// emptied hobby clears the view.
			case 105:
				info_hobby.setText(bundle.getString("RETURN_MESSAGE"));
				break;
			// The album screen returns two lists: removed entries, matched to imagesLists by URL,
			// and new entries, appended at the end.
			case 106:
				if(bundle.getSerializable("ALBUM_RESPONSE_DELETE")!=null)
				{
					ArrayList<AlbumLoadModel> deleteImageLists=(ArrayList<AlbumLoadModel>) bundle.getSerializable("ALBUM_RESPONSE_DELETE");
					for(int i=0;i<deleteImageLists.size();i++)
					{
						for(int j=0;j<imagesLists.size();j++)
						{
							if(deleteImageLists.get(i).getUrl().equals(imagesLists.get(j).getUrl()))
							{
								imagesLists.remove(j);
							}
						}
					}
					loadAdapter.notifyDataSetChanged();
				}
				if(bundle.getSerializable("ALBUM_RESPONSE_ADD")!=null)
				{
					ArrayList<AlbumLoadModel> newAddImageLists=(ArrayList<AlbumLoadModel>) bundle.getSerializable("ALBUM_RESPONSE_ADD");
					for(int i=0;i<newAddImageLists.size();i++)
					{
							imagesLists.add(newAddImageLists.get(i));
					}
					loadAdapter.notifyDataSetChanged();
				}

				album_grideView.setAdapter(loadAdapter);
				
				// Refreshes the count label from the list size after both changes.
				info_album_num.setText("已选择"+imagesLists.size()+"张照片...点击查看全部");
				break;
			
			case 110:
				if(!isNull(bundle.getString("RETURN_MESSAGE")))
				{
					info_invite.setText(bundle.getString("RETURN_MESSAGE"));
				}
				break;

			default:
				break;
			}
		}
	}
	private void camera() {
		// A path restored in onCreate takes precedence; otherwise the path comes from
		// bottomImageWay.
		if(imagePathCamera==null)
		{
			imagePathCamera=bottomImageWay.getCameraImage();
		}
		log_i("imagePathCamera="+imagePathCamera);
		// Sends the photo to the crop screen with request code 3, the same route as a gallery
		// pick.
		editImage(imagePathCamera,3);
	}

	private void album(Intent data) {
		if (data != null) {
			// The gallery returns a content Uri; the CursorLoader resolves it to a file path
			// through the DATA column, asynchronously, before the crop can start.
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			final CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
				@Override
				public void onLoadComplete(Loader<Cursor> cursorLoader, Cursor cursor) {
					// Only the first row is read. The path from the DATA column goes straight to
					// the crop screen with request code 3. A provider that gives no cursor, or no
					// path in it, starts no crop.
					if(cursor==null)
					{
						return;
					}
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String imagepath = cursor.getString(columnIndex);
					if(imagepath!=null)
					{
						editImage(imagepath,3);
					}
					// The loader is stopped and the cursor closed once the single row has been
					// read.
					loader.stopLoading();
					cursor.close();
				}
			});
			loader.startLoading();
		}
	}
	/**
	 * Turns a file path into a file Uri so the crop screen can read it.
	 */
	private void editImage(String path,int requestCode)
	{
		File file=new File(path);
		startPhotoZoom(Uri.fromFile(file),requestCode);
	}
	private void startPhotoZoom(Uri uri,int requestCode) {
		// Starts the system crop screen; getTempUri creates a new empty file and sets tempPath to
		// it as a side effect, so a crop started before the previous one returns replaces
		// tempPath.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置裁剪
		intent.putExtra("output", getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		// No bitmap comes back in the intent; the result is read from the output file at tempPath.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}
	private File getTempFile() {
	
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		// Creates the temp directory on first use.
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		
		// Each call makes a new file name, so earlier crop files are not overwritten.
		tempPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(tempPath);
		try {
			// A failure to create the file is ignored and the File is returned anyway.
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Shows a progress dialog for the submit calls; callAfterDataBack closes it for the same
		// calls.
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传资料请稍后");
			break;
		case CLIENT_SAVE:
			showProgressDialog("正在上传资料请稍后");
			break;
		case APPLY_SAVE:
			showProgressDialog("正在保存注册信息");
			break;
		default:
			break;
		}
}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_ADD:
		case CLIENT_SAVE:
		case FILE_UPLOAD:
		case APPLY_SAVE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Drives the submit chain: each FILE_UPLOAD success reads UPLOAD_STATE to know which file
		// returned and starts the next request, and IMG_LIST and SELF_GET fill the form from the
		// server.
		BasicHttpInformation information = (BasicHttpInformation) netTask
		.getHttpInformation();
		switch (information) {
		// Example with two local album images, car photo first: CLIENT_SAVE uploads the car photo
		// (state 0), then the licence (state 1), then image 0 (count 1, state 2), then image 1
		// (count 2), and then 2 is not below 2, so applySaveInfo runs.
		case FILE_UPLOAD:
			if(UPLOAD_STATE==0)//爱车合影上传完成，接着上传行驶证
			{
				// item_Paths is allocated afresh here; states 3 and 4 fill the array the field
				// starts with. Slots 0 and 1 take the two items returned for the car photo, and
				// slot 2 takes the licence image.
				item_Paths=new String[3];
				HemaArrayResult<FileUploadResult> upResponsePic = (HemaArrayResult<FileUploadResult>) baseResult;
				FileUploadResult fileUpResultPic = upResponsePic.getObjects().get(0);
				item_Paths[0]=fileUpResultPic.getItem1();
				item_Paths[1]=fileUpResultPic.getItem2();
				// The licence upload differs from the car photo upload only in its fifth argument,
				// "1" instead of "0".
				getNetWorker().fileUpload(tempToken,"7","0","0","1","无",drive_path);
				UPLOAD_STATE=1;
			}
			else if(UPLOAD_STATE==1)//行驶证上传完成
			{
				HemaArrayResult<FileUploadResult> upResponseVid = (HemaArrayResult<FileUploadResult>) baseResult;
				FileUploadResult fileUpResultVid = upResponseVid.getObjects().get(0);
				item_Paths[2]=fileUpResultVid.getItem2();
				// With nothing queued the chain goes straight to applySaveInfo; otherwise the
				// first album image is sent and state 2 handles the rest.
				if(count<nativeImages.size()&&nativeImages.size()!=0)
				{
					log_i("上传相册第"+count+"张照片");
					// Album uploads pass the user id and the queue index count as text.
					getNetWorker().fileUpload(tempToken,"11",user.getId(),"0",count+"","无",nativeImages.get(count));
					count++;
					UPLOAD_STATE=2;
				}else{
					count=0;
					UPLOAD_STATE=0;
						// This path sends "1" regardless of judgeAuditTyppe.
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "1", car_style, car_num,item_Paths[0],item_Paths[1], item_Paths[2]);
				}
			}else if(UPLOAD_STATE==3)//车辆上传
			{
				// Moves the car photo to the head of the queue; removing it first keeps a single
				// copy even when the grid entry already queued it.
				if(!isNull(car_pic_path)){
					nativeImages.remove(car_pic_path);
					nativeImages.add(0, car_pic_path);
				}
				HemaArrayResult<FileUploadResult> upResponsePic = (HemaArrayResult<FileUploadResult>) baseResult;
				FileUploadResult fileUpResultPic = upResponsePic.getObjects().get(0);
				item_Paths[0]=fileUpResultPic.getItem1();
				item_Paths[1]=fileUpResultPic.getItem2();
				if(count<nativeImages.size()&&nativeImages.size()!=0)
				{
					log_i("上传相册第"+count+"张照片");
					getNetWorker().fileUpload(tempToken,"11",user.getId(),"0",count+"","无",nativeImages.get(count));
					count++;
					UPLOAD_STATE=2;
				}else{
					count=0;
					UPLOAD_STATE=0;
					if("1".equals(judgeAuditTyppe))
					{
						// The licence unchanged, this sends the stored licence URL (user.getUrl,
						// the one setData shows in the licence view) with the new car photo items.
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "1", car_style, car_num,item_Paths[0],item_Paths[1], user.getUrl());
					}else{
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "3", car_style, car_num,item_Paths[0],item_Paths[1], user.getUrl());
					}
				}
			}else if(UPLOAD_STATE==4)
			{
				HemaArrayResult<FileUploadResult> upResponseVid = (HemaArrayResult<FileUploadResult>) baseResult;
				FileUploadResult fileUpResultVid = upResponseVid.getObjects().get(0);
				item_Paths[2]=fileUpResultVid.getItem1();
				if(count<nativeImages.size()&&nativeImages.size()!=0)
				{
					log_i("上传相册第"+count+"张照片");
					getNetWorker().fileUpload(tempToken,"11",user.getId(),"0",count+"","无",nativeImages.get(count));
					count++;
					UPLOAD_STATE=2;
				}else{
					count=0;
					UPLOAD_STATE=0;
					if("1".equals(judgeAuditTyppe))
					{
						// The car photo unchanged, this sends the stored avatar URLs (setData also
						// loads the avatar into the car photo view), "0" for car type and number,
						// and the new licence item.
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "1", "0", "0",user.getAvatar(), user.getAvatarbig(), item_Paths[2]);}
					else{
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "3", "0", "0",user.getAvatar(), user.getAvatarbig(), item_Paths[2]);
					}
				}
			}
			else{
			// State 2: uploads the next queued album image until count reaches the queue size;
			// states 3 and 4 also end here when they had album images.
			if(count<nativeImages.size()&&nativeImages.size()!=0)
			{
				log_i("上传相册第"+count+"张照片");
				getNetWorker().fileUpload(tempToken,"11",user.getId(),"0",count+"","无",nativeImages.get(count));
				count++;
			}else{
				count=0;
				UPLOAD_STATE=0;
				// Picks the apply from which pictures are new, giving the same call states 3 and 4
				// make when nothing is queued; outside state "2" the final else sends all fields
				// with "1".
				if(!isNull(car_pic_path)&&!isNull(drive_path)&&"2".equals(judgeAuditState))
				{
					if("1".equals(judgeAuditTyppe))
					{
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "1", car_style, car_num,item_Paths[0],item_Paths[1], item_Paths[2]);
					}else{
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "3", car_style, car_num,item_Paths[0],item_Paths[1], item_Paths[2]);
					}
				}else if(!isNull(car_pic_path)&&isNull(drive_path)&&"2".equals(judgeAuditState))
				{
					if("1".equals(judgeAuditTyppe))
					{
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(),"1", "0", "0",item_Paths[0],item_Paths[1], user.getUrl());
					}else{
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "3", "0", "0",item_Paths[0],item_Paths[1], user.getUrl());
					}
					
				}else if(isNull(car_pic_path)&&!isNull(drive_path)&&"2".equals(judgeAuditState))
				{
					if("1".equals(judgeAuditTyppe))
					{
						getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "1", "0", "0",user.getAvatar(), user.getAvatarbig(), item_Paths[2]);
					}else{
					getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "3", "0", "0",user.getAvatar(), user.getAvatarbig(), item_Paths[2]);}
				}else{
					getNetWorker().applySaveInfo(tempToken, age, user.getMobile(), "1", car_style, car_num,item_Paths[0],item_Paths[1], item_Paths[2]);
				}
			}}
			break;
		case CLIENT_SAVE:
			// Reached after saveUser; the car photo upload starts the full chain at state 0.
			UPLOAD_STATE=0;
			//在这里保存邀请码；
			if("0".equals(judgeAuditState))
			{
				getNetWorker().saveInvite(tempToken, info_invite.getText().toString());
				//邀请码同时保存在本地
				XtomSharedPreferencesUtil.save(mContext, "INVITE", info_invite.getText().toString());
			}
			//在这里上传车辆合影
			if(!isNull(car_pic_path)){
				nativeImages.remove(car_pic_path);
				nativeImages.add(0, car_pic_path);}
			// car_pic_path is set here, since saveUser is reached only outside state "2", after
			// FinishListener has required both pictures.
			getNetWorker().fileUpload(tempToken,"7","0","0","0","无",car_pic_path);
			break;
		case APPLY_SAVE:
			showTextDialog("提交成功");
			// From here back opens LoginActivity, and the form is locked as in state "1".
			BACK_STATE=1;//点击返回键直接进入登录界面
			info_look_audit.setVisibility(View.VISIBLE);
			titleRight.setVisibility(View.GONE);
			setStateAllUnEnable();
			// Rebuilds the adapter with 1 as its state argument, the value onCreate passes from
			// judgeAuditState for a locked form.
			loadAdapter=new LoadAlbumAdapter(mContext, imagesLists, rootView, 1, 3,user.getToken());
			album_grideView.setAdapter(loadAdapter);
			Intent intent_audit = new Intent(mContext, AuditProgressActivity.class);
			startActivity(intent_audit);
			break;
		case IMG_LIST:
			// Replaces the grid with the server album; each entry gets an id, so none of them is
			// queued or deleted as local.
			HemaPageArrayResult<AlbumModel> albumResult=(HemaPageArrayResult<AlbumModel>) baseResult;
			ArrayList<AlbumModel> albumaudits=albumResult.getObjects();
			// The list is cleared and refilled in place, so the object given to the adapter is the
			// one that changes.
			if(imagesLists.size()!=0){
				imagesLists.clear();
			}
			for(int i=0;i<albumaudits.size();i++)
			{
				AlbumLoadModel albumLoadModel=new AlbumLoadModel();
				//遍历相册并赋值；
				albumLoadModel.setId(albumaudits.get(i).getId());
				albumLoadModel.setUrl(albumaudits.get(i).getImgurl());
				albumLoadModel.setBigUrl(albumaudits.get(i).getImgurlbig());
				imagesLists.add(albumLoadModel);
			}
			loadAdapter.notifyDataSetChanged();
			break;
		case SELF_GET:
			HemaArrayResult<User> uResult=(HemaArrayResult<User>) baseResult;
			// The first user in the result fills the form.
			User newUser=uResult.getObjects().get(0);
			setData(newUser);
			break;
		default:
		break;
}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Server-side failures show the server's own message.
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			log_i("头像上传失败");
			showTextDialog(baseResult.getMsg());
			break;
		case CLIENT_SAVE:
			showTextDialog(baseResult.getMsg());
			break;
		case APPLY_SAVE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}
	private void toLogin() {
		// Finishes every activity the manager tracks before opening the login screen, so back
		// cannot return to them.
		XtomActivityManager.finishAll();
		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);	
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		// Network failures: the message is chosen by UPLOAD_STATE, with states 0 and 1 having
		// their own and all others the album one.
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// UPLOAD_STATE is left as it was; the next submit sets it again before any upload,
			// either directly or through CLIENT_SAVE.
			if(UPLOAD_STATE==0)
			{
				showTextDialog("上传近期照片失败");
				log_i("上传近期照片失败");
			}else if(UPLOAD_STATE==1)
			{
				showTextDialog("上传视频失败>_<");
				log_i("上传视频失败可能是相机分辨率过高阔以调低录制分辨率试试>_<");
			}else{
			showTextDialog("上传个人相册失败");
			log_i("上传个人相册失败");
			}
			break;
		case CLIENT_SAVE:
			showTextDialog("保存注册信息失败");
			break;
		case APPLY_SAVE:
			//认证失败
			showTextDialog("上传认证信息失败");
			break;
		default:
			break;
		}
	}
	@Override
	protected void findView() {
		titleText=(TextView) findViewById(R.id.text_title);
		titleLeft=(ImageButton) findViewById(R.id.button_title_left);
		titleRight=(Button) findViewById(R.id.button_title_right);
		toptitle_frame=(FrameLayout) findViewById(R.id.title_top);
		circle_pic=(ImageView) findViewById(R.id.perfect_info_circle);
		info_avatar=(ImageView) findViewById(R.id.perfect_info_avatar);
		info_nick=(TextView) findViewById(R.id.perfect_info_setnick);
	    info_sex=(TextView) findViewById(R.id.perfect_info_setsex);
		info_age=(TextView) findViewById(R.id.perfect_info_setage);
		info_carstyle=(TextView) findViewById(R.id.perfect_info_setcarstyle);
		info_carnumber=(TextView) findViewById(R.id.perfect_info_setcarnumber);
		info_phone=(TextView) findViewById(R.id.perfect_info_setphone);
		info_hobby=(TextView) findViewById(R.id.perfect_info_sethobby);
		info_hobby_layout=(RelativeLayout) findViewById(R.id.perfect_info_hobbylayout);
		info_invite=(TextView) findViewById(R.id.perfect_info_setinvite);
		info_inviteLayout=(RelativeLayout) findViewById(R.id.perfect_info_invitelayout);
		info_drive=(ImageView) findViewById(R.id.perfect_info_drive);
		info_car_pic=(ImageView) findViewById(R.id.perfect_info_car_pic);
		info_album_layout=(RelativeLayout) findViewById(R.id.info_album_relalayout);
		album_grideView=(GridView) findViewById(R.id.info_album_gridview);
		info_album_num=(TextView) findViewById(R.id.info_album_num_text);
		info_look_audit=(Button) findViewById(R.id.info_look_progres);
		// rootView is the parent given to the album adapter and to the large image view.
		rootView=findViewById(R.id.info_owner_rootview);
	}
	@Override
	protected void setListener() {
		toptitle_frame.setBackgroundColor(Color.parseColor("#2ecc71"));
		titleText.setText("车主信息");
		titleText.setTextColor(Color.WHITE);
		titleLeft.setBackgroundResource(R.drawable.title_white_back_arrow);
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same choice as the back key: finish, or after an apply go to LoginActivity.
				if(BACK_STATE==0){
				OwnerActivity.this.finish();}
				else{
					Intent in=new Intent(mContext,LoginActivity.class);
					startActivity(in);
					OwnerActivity.this.finish();
				}
			}
		});
		titleRight.setText("提交");
		titleRight.setTextColor(Color.WHITE);
		titleRight.setOnClickListener(new FinishListener());
		Animation mAnimation = AnimationUtils.loadAnimation(OwnerActivity.this, R.anim.cirl_animal);// 按钮加动画
		mAnimation.setInterpolator(new LinearInterpolator());
		circle_pic.startAnimation(mAnimation);	
		info_nick.setOnClickListener(new starInfoActivityClick());
		info_age.setOnClickListener(new starInfoActivityClick());
		info_carstyle.setOnClickListener(new starInfoActivityClick());
		info_carnumber.setOnClickListener(new starInfoActivityClick());
		String user_phone=user.getMobile();
		// Masks the middle of the number, keeping the first 3 characters and everything from index
		// 7 on: "12345678901" becomes "123****8901". The number must have at least 7 characters.
		info_phone.setText(user_phone.substring(0,3)+"****"+user_phone.substring(7,user_phone.length()));
		info_hobby_layout.setOnClickListener(new starInfoActivityClick());
		info_inviteLayout.setOnClickListener(new starInfoActivityClick());
		info_drive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Points the next crop at the licence and the single-picture route.
				SHOW_IMAGE_STATE=0;
				JUDGE_SELECT_STATE=0;
				// Without a local licence, or with the form locked, the popup has no preview
				// button; otherwise preview shows drive_path.
				if(info_drive.getDrawable()==null||"1".equals(judgeAuditState)||isNull(drive_path)){
					showavatarPopu(false);
				}else{
					showBigPicPath=null;
					showBigPicPath=drive_path;
					showavatarPopu(true);
				}
			}
		});
		info_car_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the licence click, but aimed at the car photo.
				SHOW_IMAGE_STATE=1;
				JUDGE_SELECT_STATE=0;
				if(info_car_pic.getDrawable()==null||"1".equals(judgeAuditState)||isNull(car_pic_path)){
					showavatarPopu(false);
				}else{
					showBigPicPath=null;
					showBigPicPath=car_pic_path;
					showavatarPopu(true);
				}
			}
		});
		info_album_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album screen gets the whole list and returns deletions and additions under
				// request 106.
				Intent in=new Intent(mContext,LookAlbumActivity.class);//进入个人相册
				Bundle bundle=new Bundle();
				bundle.putSerializable("LOADLISTANDDELETE", imagesLists);
				in.putExtras(bundle);
				OwnerActivity.this.startActivityForResult(in, 106);
			}
		});
		info_look_audit.setVisibility(View.GONE);//默认gone
		info_look_audit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in=new Intent(mContext,AuditProgressActivity.class);
				OwnerActivity.this.startActivity(in);
			}
		});
		}
	/**
	 * Loads local files and rounds the corners with radius 15.
	 */
	private class ImageTask extends XtomImageTask{
		public ImageTask(ImageView imageView, String path,
				Object context, Size size) {
			super(imageView, path, context, size);
		}
		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15.0f));
		}
}
	/**
	 * Switches picking to album mode, so the next camera or gallery result is compressed into the
	 * grid instead of cropped.
	 */
	public void showImageWay()
	{
		JUDGE_SELECT_STATE=1;
		showavatarPopu(false);
	}
	@Override
	protected void onDestroy() {
		// Local files are removed before the activity goes away.
		deleteCompressPics();
		super.onDestroy();
	}
	/**
	 * Deletes the file of every entry without an id: compressed album copies and cropped car
	 * photos, all of them local and not uploaded. Paths are collected first and deleted
	 * afterwards.
	 */
	private void deleteCompressPics() {
		ArrayList<String> deleteTemp=new ArrayList<>();
		for(int i=0;i<imagesLists.size();i++)
		{
			if(isNull(imagesLists.get(i).getId())){
				deleteTemp.add(imagesLists.get(i).getUrl());
			}
		}
		for(String path:deleteTemp)
		{
			File file=new File(path);
			file.delete();
		}
	}
	private void camera2() {
		// The camera path comes from bottomImageWay directly, without the restored path camera()
		// prefers.
		String imagepath=bottomImageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}
	private void album2(Intent data) {
		if(data!=null)
		{
			// Each path in the "images" list is compressed by its own task, so results may arrive
			// in any order.
			ArrayList<String> imgList = data.getStringArrayListExtra("images");
			if(imgList!=null)
			{
				for(String img:imgList)
				{
					log_i(img);
					new CompressPicTask().execute(img);
				}
			}
		}
	}
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Result path of this task only; each picture gets its own task instance, so paths do not
		 * mix.
		 */
		String compressPath;			
		@Override
		protected Integer doInBackground(String... params) {
			// Compresses into the temp directory using BasicConfig's height, width and quality; 0
			// means success and 1 an IOException.
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				 compressPath= XtomImageUtil.compressPictureWithSaveDir(path, BasicConfig.IMAGE_HEIGHT,  BasicConfig.IMAGE_WIDTH, BasicConfig.IMAGE_QUALITY, savedir,mContext);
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
			switch (result) {
			case 0:
				 // The compressed copy joins the grid at the end with a null id, so submit uploads
				 // it and onDestroy deletes it.
				 AlbumLoadModel albumLoadModel=new AlbumLoadModel();
				 albumLoadModel.setId(null);
				 albumLoadModel.setUrl(compressPath);
				 imagesLists.add(albumLoadModel);
				 loadAdapter.notifyDataSetChanged();
				info_album_num.setText("已选择"+imagesLists.size()+"张照片...点击查看全部");
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}
}
	public void showavatarPopu(boolean isShowButt){
		// The third button, preview, appears only when isShowButt is true; the popup opens at the
		// bottom of the screen, anchored to the avatar view.
		bottom_popuwindow=new BottomPopuWindow(OwnerActivity.this, popuwidnwavatarOnClick, new String[] { "拍照", "从相册选择" },isShowButt);
		
	    bottom_popuwindow.showAtLocation(findViewById(R.id.perfect_info_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
	}
	
	private View.OnClickListener popuwidnwavatarOnClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup closes before any choice runs.
			bottom_popuwindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_first:
				bottomImageWay.camera();
				break;
			case R.id.btn_take_second:
				// Album mode 0 picks one picture to crop; mode 1 uses the multi-pick that returns
				// an "images" list.
				switch (JUDGE_SELECT_STATE) {
				case 0:
					bottomImageWay.album();
					break;
				case 1:
					bottomImageWay.albumArray();
					break;
				}
				break;
			case R.id.btn_take_yl:
				// Shows showBigPicPath, set by the licence or car photo click that opened the
				// popup.
				mView = new ShowLargeImageView(mContext,rootView);
				mView.show();
				mView.setImagePath(showBigPicPath);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Back does the same as the title's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(BACK_STATE==0){
			OwnerActivity.this.finish();
		}else{
			Intent in=new Intent(mContext,LoginActivity.class);
			startActivity(in);
			OwnerActivity.this.finish();
		}}
		// Returns false for every key, without passing it on to super.
		return false;
	}
	private class starInfoActivityClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Each editor's request code matches an onActivityResult case: 101 nickname, 102 age,
			// 103 car type, 104 car number, 105 hobby, 110 invite code.
			switch (v.getId()) {
			case R.id.perfect_info_setnick:
				Intent intent_nick=new Intent(OwnerActivity.this, PerfectInfomation.class);
				intent_nick.putExtra("TITLE_NEMA", "编辑昵称");
				intent_nick.putExtra("HIDT_TEXT", "昵称(限定8个汉字以内)");
				intent_nick.putExtra("CONTENT_TEXT", info_nick.getText().toString());
				intent_nick.putExtra("LIMIT_TEXT", "NICK");
				startActivityForResult(intent_nick, 101);
				break;
		
			case R.id.perfect_info_setage:
				// The age screen gets a fixed list of four birth-decade labels.
				String []ages = {"60后", "70后", "80后" ,"90后"};
				Intent intent_age=new Intent(OwnerActivity.this, SelectAgeActivity.class);
				intent_age.putExtra("LIST_ARRAY", ages);
				startActivityForResult(intent_age, 102);
				break;
			case R.id.perfect_info_hobbylayout:
				Intent intent_hobby=new Intent(OwnerActivity.this,HobbyActivity.class);
				intent_hobby.putExtra("TITLE_NEMA", "兴趣爱好");
				// Existing hobby text is passed for editing; when it is empty a hint is passed
				// instead.
				if(!isNull(info_hobby.getText().toString()))
				{
					intent_hobby.putExtra("CONTENT_TEXT", info_hobby.getText().toString());
				}else{
					intent_hobby.putExtra("HIDT_TEXT", "请编辑您的兴趣爱好");
				}
				startActivityForResult(intent_hobby, 105);
				break;
			case R.id.perfect_info_setcarstyle:
				Intent intent_carstyle=new Intent(OwnerActivity.this, PerfectInfomation.class);
				intent_carstyle.putExtra("TITLE_NEMA", "车型");
				intent_carstyle.putExtra("HIDT_TEXT", "请填写车型");
				intent_carstyle.putExtra("CONTENT_TEXT", info_carstyle.getText().toString());
				startActivityForResult(intent_carstyle, 103);
				break;
			case R.id.perfect_info_setcarnumber:
				Intent intent_carnum=new Intent(OwnerActivity.this, PerfectInfomation.class);
				intent_carnum.putExtra("TITLE_NEMA", "车牌号");
				intent_carnum.putExtra("HIDT_TEXT", "请填写车牌号");
				intent_carnum.putExtra("CONTENT_TEXT", info_carnumber.getText().toString());
				startActivityForResult(intent_carnum, 104);
				break;
			
			case R.id.perfect_info_invitelayout:
				Intent intent_invite=new Intent(OwnerActivity.this, PerfectInfomation.class);
				intent_invite.putExtra("TITLE_NEMA", "填写邀请码");
				intent_invite.putExtra("HIDT_TEXT", "请输入邀请码");
				intent_invite.putExtra("CONTENT_TEXT", info_invite.getText().toString());
				intent_invite.putExtra("LIMIT_TEXT", "");
				startActivityForResult(intent_invite, 110);
				break;
			}
		}
	}
	public void judgeActivityState(){
		// "0" is fully editable with no fetch; "1" is locked and "2" partly editable, and both
		// fetch the stored profile. Any other value changes nothing.
		switch (judgeAuditState) {
		case "0":
			setStateAllEnable();//全部启用
			break;
		case "1":
			setStateAllUnEnable();//全部取消
			getUserInfo();
			break;
		case "2":
			setStateEnable();//启用部分
			getUserInfo();
			break;
		default:
			
			break;
		}
	}
	/**
	 * 部分启用：只可修改车辆信息和相册
	 */
	public void setStateEnable(){
		// Submit stays visible because car details, pictures and album can still change; disabled
		// fields are greyed.
		titleRight.setVisibility(View.VISIBLE);
		info_nick.setEnabled(false);
		info_nick.setTextColor(Color.parseColor("#D4D4D4"));
		info_sex.setEnabled(false);
		info_sex.setTextColor(Color.parseColor("#D4D4D4"));
		info_age.setEnabled(false);
		info_age.setTextColor(Color.parseColor("#D4D4D4"));
		info_phone.setEnabled(false);
		info_phone.setTextColor(Color.parseColor("#D4D4D4"));
		info_hobby_layout.setEnabled(false);
		info_hobby.setTextColor(Color.parseColor("#D4D4D4"));
		info_invite.setEnabled(false);
		info_invite.setTextColor(Color.parseColor("#D4D4D4"));
		info_carstyle.setEnabled(true);
		info_carnumber.setEnabled(true);
		info_drive.setEnabled(true);
		info_car_pic.setEnabled(true);
		circle_pic.setEnabled(false);
		info_album_layout.setEnabled(true);
		info_album_num.setEnabled(true);
		album_grideView.setEnabled(true);
		info_look_audit.setVisibility(View.GONE);
	}
	/**
	 * 取消权限
	 */
	public void setStateAllUnEnable()
	{
		// Hides submit and shows the audit-progress button instead.
		titleRight.setVisibility(View.GONE);
		info_nick.setEnabled(false);
		info_nick.setTextColor(Color.parseColor("#D4D4D4"));
		info_sex.setEnabled(false);
		info_sex.setTextColor(Color.parseColor("#D4D4D4"));
		info_age.setEnabled(false);
		info_age.setTextColor(Color.parseColor("#D4D4D4"));
		info_phone.setEnabled(false);
		info_phone.setTextColor(Color.parseColor("#D4D4D4"));
		info_hobby_layout.setEnabled(false);
		info_hobby.setTextColor(Color.parseColor("#D4D4D4"));
		info_carstyle.setEnabled(false);
		info_carstyle.setTextColor(Color.parseColor("#D4D4D4"));
		info_carnumber.setEnabled(false);
		info_carnumber.setTextColor(Color.parseColor("#D4D4D4"));
		info_invite.setEnabled(false);
		info_invite.setTextColor(Color.parseColor("#D4D4D4"));
		info_drive.setEnabled(false);
		info_car_pic.setEnabled(false);
		circle_pic.setEnabled(false);
		info_album_layout.setEnabled(false);
		info_album_num.setEnabled(false);
		album_grideView.setEnabled(false);
		info_look_audit.setVisibility(View.VISIBLE);//显示查看审核进度
	}
	/**
	 *全部启用
	 */
	public void setStateAllEnable()
	{
		// Enables every field and hides the audit-progress button; text colours are not changed
		// here.
		titleRight.setVisibility(View.VISIBLE);
		info_nick.setEnabled(true);
	    info_sex.setEnabled(true);
	    info_age.setEnabled(true);
	    info_phone.setEnabled(true);
	    info_hobby_layout.setEnabled(true);
	    info_invite.setEnabled(true);
		info_carstyle.setEnabled(true);
		info_carnumber.setEnabled(true);
		info_drive.setEnabled(true);
		info_car_pic.setEnabled(true);
		circle_pic.setEnabled(true);
		info_album_layout.setEnabled(true);
		info_album_num.setEnabled(true);
		album_grideView.setEnabled(true);
		info_look_audit.setVisibility(View.GONE);//默认gone
	}
	private class FinishListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Fields are checked in order (nickname, age, car type, car number), and only the
			// first empty one is reported.
			nick_name=info_nick.getText().toString();
			if(isNull(nick_name))
			{
				showTextDialog("请输入昵称");
			}else{
				age=info_age.getText().toString();
				if(isNull(age))
				{
					showTextDialog("请输入年龄");
				}else{
					car_style=info_carstyle.getText().toString();
					if(isNull(car_style))
					{
						showTextDialog("车辆类型");
					}else{
						car_num=info_carnumber.getText().toString();
						if(isNull(car_num))
						{
							showTextDialog("请输入车牌号");
						}else{
							//这里判断当前是否修改了车型车牌；
							hobby=info_hobby.getText().toString();
							// Under review ("2"), submit is refused when no new picture was picked in
							// this session and either the car type or the car number differs from
							// the stored value.
							if("2".equals(judgeAuditState)&&isNull(drive_path)&&isNull(car_pic_path)&&(!car_style.equals(user.getCartype())||!car_num.equals(user.getCarnumber()))){
								showTextDialog("修改车型或车牌号必须重新上传\n行驶证和爱车合影");
							}else{
								// In state "2" either picture may be new alone, or neither; the
								// branches below tell these apart.
								if(isNull(drive_path)&&!"2".equals(judgeAuditState))
								{
									showTextDialog("请上传行驶证");
								}
								else{
									// Outside state "2" a car photo is required too; in state "2"
									// it may be absent.
									if(!isNull(car_pic_path)||"2".equals(judgeAuditState))
									{
										// Every local album entry (id null) is queued for upload,
										// in list order. Queue and counter start afresh at each
										// submit.
										nativeImages.clear();
										count=0;
										for(int i=0;i<imagesLists.size();i++)
										{
											if(isNull(imagesLists.get(i).getId())){
											nativeImages.add(imagesLists.get(i).getUrl());}
										}
										// The check above refused changed car details without new
										// pictures; this refuses the unchanged case too, so state
										// "2" never submits without a new picture.
										if(isNull(drive_path)&&isNull(car_pic_path)&&"2".equals(judgeAuditState))
										{
											showTextDialog("当行驶证或与爱车合影修改时\n才可以重新认证");
										}else
											if(!isNull(drive_path)&&!isNull(car_pic_path)&&"2".equals(judgeAuditState))
											{
												// Both pictures new: the full chain from state 0,
												// with the car photo moved to the head of the queue.
												UPLOAD_STATE=0;
												//如果两者都不为空，则需要上传所有的图片视频；
											if(!isNull(car_pic_path)){
											nativeImages.remove(car_pic_path);
											nativeImages.add(0, car_pic_path);}
											getNetWorker().fileUpload(tempToken,"7","0","0","0","无",car_pic_path);
											}else if(!isNull(car_pic_path)&&isNull(drive_path)&&"2".equals(judgeAuditState)){
												UPLOAD_STATE=3;
												//如果不为空，则是只修改了车辆信息，而不修改行驶证；
												
												getNetWorker().fileUpload(tempToken,"7","0","0","0","无",car_pic_path);
											}else if(!isNull(drive_path)&&isNull(car_pic_path)&&"2".equals(judgeAuditState)){
												// Only a new licence: state 4 uploads it and applies
												// with the stored avatar URLs.
												UPLOAD_STATE=4;
												
												getNetWorker().fileUpload(tempToken,"7","0","0","1","无",drive_path);
												
											}else{
												// Reached only outside state "2", with both pictures
												// present; CLIENT_SAVE then starts the uploads.
												getNetWorker().saveUser(tempToken, nick_name, hobby);
											}
										//第一次保存，没有状态；
									}else{
										showTextDialog("请上传您与爱车合影");
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Loads by URL with the same radius 15 corners as ImageTask.
	 */
	private class AvatarImageTask extends XtomImageTask {
		public AvatarImageTask(ImageView imageView, URL url, Object context,
				Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15.0f));
		}
	}
	/**
	 * Fills the form from a server user. A malformed avatar or licence URL ends the method at that
	 * point, so the later fields and the album request are skipped.
	 */
	public void setData(User myuser){
		try {		
			URL url_avatar=new URL(myuser.getAvatar());
			imageWorker.loadImage(new AvatarImageTask(info_avatar, url_avatar, mContext, 
					new Size(280, 280)));
			info_nick.setText(myuser.getNickname());
			info_sex.setText(myuser.getSex());
			info_age.setText(myuser.getAge());
			String user_phone=myuser.getMobile();
			info_phone.setText(user_phone.substring(0,3)+"****"+user_phone.substring(7,user_phone.length()));
			info_hobby.setText(myuser.getHobby());
			// The invite code comes from local storage, where CLIENT_SAVE put it.
			info_invite.setText(XtomSharedPreferencesUtil.get(mContext, "INVITE"));
			info_carstyle.setText(myuser.getCartype());
			info_carnumber.setText(myuser.getCarnumber());
			
			URL url_car_drive=new URL(myuser.getUrl());
			imageWorker.loadImage(new MyAvatarImageTask(info_drive, url_car_drive, mContext, 
					new Size(100, 100)));
			
			// The car photo view shows the avatar URL, the same pair state 4 sends as the
			// unchanged car photo.
			imageWorker.loadImage(new MyAvatarImageTask(info_car_pic, url_avatar, mContext, 
					new Size(100, 100)));
			//初始化相册；
			initAlbumDate();
			} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	public void initAlbumDate()
	{
		// Requests the album with the same "11" argument the album uploads use.
		getNetWorker().getAlbum(user.getToken(), "11", user.getId());
	}
	public void getUserInfo()
	{
		getNetWorker().getUserSelfInfo(user.getToken());
	}
	
	/**
	 * Same as AvatarImageTask, but with corner radius 1.
	 */
	private class MyAvatarImageTask extends XtomImageTask {
		public MyAvatarImageTask(ImageView imageView, URL url, Object context,
				Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 1.0f));
		}
	}
	public void showMessageDialog()//显示温馨提示的Dialog
	{
			// Shows the alert text from the app's system init info.
			new BasicUtil().owerMessageDialog(mContext,getApplicationContext().getSysInitInfo().getM_alert());
	}
}
