/*
 * Collects a user's profile for review (nickname, age, hobby, invite code, a cropped photo, a
 * video and an album of images) and submits it as a chain of requests. judgeAuditState, read from
 * the launching intent, decides the form: "0" makes everything editable, "1" locks everything and
 * loads the stored profile, and "2" leaves only the photo, video and album editable. Results from
 * the crop, camera, pickers and editor screens come back through onActivityResult by request code.
 * They fill the fields and imagesLists, which the grid adapter shares. On submit, FinishListener
 * validates the form and sends the first request. Each FILE_UPLOAD reply then reads UPLOAD_STATE
 * and count to pick the next upload (photo, video, then album images one at a time), and the chain
 * ends with applySaveInfo.
 */
package com.welvatro.ttdc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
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
import com.welvatro.ttdc.recordVieo.RecordActivity;
import com.welvatro.ttdc.utils.BottomImageWay;
import com.welvatro.ttdc.view.BottomPopuWindow;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageTask.Size;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class MMActivity extends BasicActivity {
	
	private GridView album_grideView;
	private RelativeLayout info_album_layout;
	private TextView info_album_num;
	private View rootView;
	
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	
	private ImageView circle_pic;
	private ImageView info_avatar;
	private TextView info_nick;
	private TextView info_sex;
	private TextView info_age;
	private TextView info_phone;
	private TextView info_hobby;
	private RelativeLayout info_hobby_layout;
	private TextView info_invite;
	private RelativeLayout info_inviteLayout;
	private ImageView info_user_pic;
	private ImageView info_video_pic;
	
	private FrameLayout videoPlayFramet;
	private ImageView playVideoButt;
	private ImageView deleteVideoButt;
	
	private TextView videoText;
	
	/*********************保存APP和Http相对应的信息********************/
	private String tempPath;
	/**
	 * Session token copied from the application's user in getExras and sent with every upload and
	 * save request.
	 */
	private String tempToken;
	private String username;
	private String nick_name;
	private String sex;
	private String hobby;
	private String age;
	private String avatar_path;
	private String video_path;
	
	/*********************提交审核做判断********************/
	private int UPLOAD_STATE = 0;//相册、视频、头像判断是经过第几次網絡請求
	/**
	 * Index in nativeImages of the next album image to upload. It is reset to 0 when the chain
	 * ends and at each submit.
	 */
	private int count = 0;
	/**
	 * Filled from the item1 and item2 fields of upload replies and passed as the last three
	 * applySaveInfo arguments.
	 */
	private String[] item_Paths = new String[3];//头像、大头像、视频
	private TimeThread timeThread;
	private VideoHandler videoHandler;
	private ShowLargeImageView mView;
	private Intent intent;
	private User user;
	private Button info_look_audit;	
	private String showBigPicPath = null;
	/**
	 * Request code 3 serves both the photo crop and the video picker, so this flag tells
	 * onActivityResult which one came back: 0 means crop and 1 means video.
	 */
	private int SHOW_IMAGE_STATE = 0;
	/**
	 * 0 sends picked or shot images to the photo crop. 1, set by showImageWay, sends them to
	 * compression and adds them to the album, and makes the gallery button use multi-select.
	 */
	private int JUDGE_SELECT_STATE = 0;
	/**
	 * Becomes 1 after APPLY_SAVE succeeds; from then on, back navigation opens LoginActivity.
	 */
	private int BACK_STATE = 0;
	private BottomPopuWindow bottom_popuwindow;
	public BottomImageWay bottomImageWay;
	public BottomImageWay bottomImageWayGride;
	/**
	 * Holds "0", "1" or "2". It must be numeric, because onCreate parses it for the adapter.
	 */
	private String judgeAuditState;
	/**
	 * "1" sends "2" as the fourth applySaveInfo argument in the review-period branches, and any
	 * other value sends "3". getExras overwrites the initial "0".
	 */
	private String judgeAuditTyppe = "0";
	FrameLayout toptitle_frame;
	/**
	 * Camera output path restored from saved state, so a camera result that arrives after the
	 * activity was recreated still finds its file.
	 */
	private String imagePathCamera;
	/**
	 * Album entries shown by the grid. A null id marks a local file still to be uploaded and
	 * deleted on destroy, and an id marks an image already on the server.
	 */
	private ArrayList<AlbumLoadModel> imagesLists = new ArrayList<AlbumLoadModel>();
	/**
	 * Upload queue of local album paths, rebuilt from imagesLists at each submit.
	 */
	private ArrayList<String> nativeImages = new ArrayList<String>();
	private LoadAlbumAdapter loadAdapter;
	private int isShowViewSelsect=0;
	/**
	 * Static hand-off of the video thumbnail from TimeThread to VideoHandler, which clears it
	 * after showing it.
	 */
	private static Bitmap videoBitmap = null;
	
	//判断是否需要删除录制的视频
	private  int isDeleteVieo=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views and user used just below must
		// already be found and read when it returns.
		setContentView(R.layout.activity_passenger_info);
		super.onCreate(savedInstanceState);
		//保持图片相机的位置
		if(savedInstanceState==null){
			bottomImageWay=new BottomImageWay(mContext, 1, 2);
		}else{
			// Restores the camera path that onSaveInstanceState stored.
			imagePathCamera=savedInstanceState.getString("imagePathCamera");
			bottomImageWay=new BottomImageWay(mContext, 1, 2);
		}
		SHOW_IMAGE_STATE=0;
		JUDGE_SELECT_STATE=0;
		//初始化相册
		loadAdapter=new LoadAlbumAdapter(mContext,imagesLists,rootView,Integer.parseInt(judgeAuditState),2,user.getToken());
		album_grideView.setAdapter(loadAdapter);
		// Enables or locks controls per state and, for "1" and "2", requests the stored profile.
		judgeActivityState();
		// The message dialog appears only for a first registration.
		if("0".equals(judgeAuditState)){
			showMessageDialog();
		}
	}
	/**获取传入的数据**/
	@Override
	protected void getExras() {
		// The logged-in user comes from the application object; the review state and type come
		// from intent extras.
		user = BasicApplication.getInstance().getUser();
		username = user.getMobile();
		tempToken = user.getToken();
		judgeAuditState = getIntent().getStringExtra("JUDGEAUDITSTATE");
		judgeAuditTyppe = getIntent().getStringExtra("JUDGEAUDITTYPE");
		log_i("username = " + username);
	}
	
	/**保存实例化对象数据状态**/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(bottomImageWay!=null){
			// The camera path is saved because the camera app may run long enough for this
			// activity to be recreated, which would lose the BottomImageWay that knew the path.
			outState.putString("imagePathCamera", bottomImageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}
	
	/**接受数据返回**/
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null when the result carries no intent.
		Bundle bundle = null;
		if (data != null) {
			bundle = data.getExtras();
		}
		if (resultCode == RESULT_OK) {
			// Codes: 1 gallery, 2 camera, 3 crop or video picker, 101 nickname, 102 age, 103
			// hobby, 104 recording, 106 album viewer, 110 invite code. Cancelled results are
			// ignored.
			switch (requestCode) {
			case 1:// 相册
				// 1 compresses the selection into the album (album2); 0 sends one image to the
				// crop (album).
				switch (JUDGE_SELECT_STATE) {
				case 1:
					album2(data);
					break;
				case 0:
					album(data);
					break;
				default:
					break;
				}
				break;
			case 2:// 拍照
				// Cleared so camera() reads the path again from bottomImageWay, unless the activity
				// was recreated meanwhile and only the value restored in onCreate has it.
				if(bottomImageWay.getCameraImage()!=null){
					imagePathCamera=null;
				}
				switch (JUDGE_SELECT_STATE) {
				case 1:
					camera2();
					break;
				case 0:
					camera();
					break;
				default:
					break;
				}
				break;
			case 3:
				// The crop writes to tempPath, not to the result intent, so the new photo is read
				// from there.
				if (SHOW_IMAGE_STATE == 0) {
					imageWorker.loadImage(new ImageTask(
							info_user_pic, tempPath, mContext,
							new Size(280, 280)));
					imageWorker.loadImage(new ImageTask(info_avatar,
							tempPath, mContext, new Size(280, 280)));
					// A photo cropped before leaves the album, so only the latest one is uploaded.
					for (int i = imagesLists.size() - 1; i >= 0; i--) {
						if (avatar_path != null && avatar_path.equals(imagesLists.get(i).getUrl())) {
							imagesLists.remove(i);
						}
					}
					avatar_path = tempPath;
					AlbumLoadModel albumLoadModel=new AlbumLoadModel();
					albumLoadModel.setId(null);
					albumLoadModel.setUrl(avatar_path);
					// Inserted at the front with a null id, so it is queued for upload and counted
					// as a local file.
					imagesLists.add(0, albumLoadModel);
					info_album_num.setText("已选择"+imagesLists.size()+"张照片...点击查看全部");
					loadAdapter.notifyDataSetChanged();
					// Setting the adapter again redraws the grid with the new first item.
					album_grideView.setAdapter(loadAdapter);
					// 头像返回重新对相册进行排序
				} else if (SHOW_IMAGE_STATE == 1) {
					// SelectedVideoActivity returns the chosen file in VIDEOPATH. isDeleteVieo goes
					// back to 0, so neither back button deletes this file of the device.
					if(!isNull(bundle.getString("VIDEOPATH"))){
					isDeleteVieo=0;
					info_video_pic.setImageBitmap(getBitMap(bundle.getString("VIDEOPATH")));
					video_path=bundle.getString("VIDEOPATH");
					videoPlayFramet.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 101:
				// 修改昵称
				if(!isNull(bundle.getString("RETURN_MESSAGE"))){
					info_nick.setText(bundle.getString("RETURN_MESSAGE"));
				}
				break;
			case 102:
				// 修改年龄
				if(!isNull(bundle.getString("RETURN_MESSAGE"))){
					info_age.setText(bundle.getString("RETURN_MESSAGE"));
				}
				break;
			case 103:
				info_hobby.setText(bundle.getString("RETURN_MESSAGE"));
				break;
			case 104:
				//录制视频返回
				if(!isNull(bundle.getString("MMTEMPVIDEOPATH"))){
					// Marks the file as recorded by this screen, so leaving with back deletes it.
					isDeleteVieo=1;
					String filePath=bundle.getString("MMTEMPVIDEOPATH");
					video_path=filePath;
					info_video_pic.setImageBitmap(getBitMap(filePath));
					videoPlayFramet.setVisibility(View.VISIBLE);
				}
				break;
				
			case 106:
				// Removals from the album viewer are applied first, then additions, and the count
				// text is refreshed in either case.
				if(bundle.getSerializable("ALBUM_RESPONSE_DELETE")!=null){
					// Entries are matched to imagesLists by URL.
					ArrayList<AlbumLoadModel> deleteImageLists=(ArrayList<AlbumLoadModel>)bundle.getSerializable("ALBUM_RESPONSE_DELETE");
					for (int i = 0; i < deleteImageLists.size(); i++) {
						for (int j = 0; j < imagesLists.size(); j++) {
							if(deleteImageLists.get(i).getUrl().equals(imagesLists.get(j).getUrl())){
								imagesLists.remove(j);
							}
						}
					}
					loadAdapter.notifyDataSetChanged();
				}
				if(bundle.getSerializable("ALBUM_RESPONSE_ADD")!=null){
					ArrayList<AlbumLoadModel> newAddImageLists=(ArrayList<AlbumLoadModel>)bundle.getSerializable("ALBUM_RESPONSE_ADD");
					// New entries are appended after the existing ones.
					for (int i = 0; i < newAddImageLists.size(); i++) {
						imagesLists.add(newAddImageLists.get(i));
					}
					loadAdapter.notifyDataSetChanged();
				}
				album_grideView.setAdapter(loadAdapter);
				info_album_num.setText("已选择"+imagesLists.size()+"张照片...点击查看全部");
				break;
				case 110:
					if(!isNull(bundle.getString("RETURN_MESSAGE"))){
						info_invite.setText(bundle.getString("RETURN_MESSAGE")); 
					}
					break;
			default:
				break;
			}
		}
	}
	
	// 拍摄照片，然后就进行修改头像吧
		private void camera() {
			if(imagePathCamera==null){
				 imagePathCamera = bottomImageWay.getCameraImage();
			}
			log_i("imagePathCamera="+imagePathCamera);
			// Request 3 brings the cropped result back into the SHOW_IMAGE_STATE 0 branch.
			editImage(imagePathCamera, 3);
		}

		// 从相册添加
		private void album(Intent data) {
			if (data != null) {
				// The gallery returns a content Uri, and the DATA column is queried to turn it
				// into a file path for the crop intent.
				Uri selectedImageUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				CursorLoader loader = new CursorLoader(mContext);
				loader.setUri(selectedImageUri);
				loader.setProjection(proj);
				// The loader reports asynchronously, so the crop starts from this callback after
				// album returns.
				loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
							@Override
							public void onLoadComplete(Loader<Cursor> loader,
									Cursor cursor) {
								// A provider that gives no cursor, or no path in it, starts no crop.
								if (cursor == null) {
									return;
								}
								int columnIndex = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								// Only the first row is read; the single-image picker returns one.
								cursor.moveToFirst();
								String imagepath = cursor.getString(columnIndex);
								if (imagepath != null) {
									editImage(imagepath, 3);
								}
								// The loader is stopped and the cursor closed after the single
								// read, so no later reload fires the crop again.
								loader.stopLoading();
								cursor.close();
							}
						});
				loader.startLoading();
			}
		}
		
		/**
		 * 编辑拍摄的或者，从图库里面选取的图片
		 * 
		 * @param path
		 *            图片源文件的路径
		 * @param requestCode
		 */
		private void editImage(final String path, int requestCode) {
			// Both camera and gallery images become file Uris before cropping.
			File file=new File(path);
			startPhotoZoom(Uri.fromFile(file), requestCode);
		}

		/**
		 * 调用裁剪图片的activity
		 * 
		 * @param uri
		 */

		private void startPhotoZoom(Uri uri, int requestCode) {
		    // Asks a crop activity for a 640 x 640 JPEG. aspectX and aspectY of 640 and 640 give a
		    // 1:1 square.
		    Intent intent = new Intent("com.android.camera.action.CROP");
		    // A new temp file is created for each crop, and getTempFile points tempPath at it.
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		    intent.putExtra("noFaceDetection", false); 
		    intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
		    intent.setDataAndType(uri, "image/*");
		    intent.putExtra("crop", "true");
		    // aspectX , aspectY :宽高的比例
		    intent.putExtra("aspectX", 640);
		    intent.putExtra("aspectY", 640);
		    // outputX,outputY : 裁剪图片宽高
		    intent.putExtra("outputX", 640);
		    intent.putExtra("outputY", 640);
		    // With return-data false the crop is only written to the output file, which is why
		    // onActivityResult reads tempPath.
		    intent.putExtra("return-data", false);
		    startActivityForResult(intent, requestCode);
		}

		/**
		 * 获取当前的图片保存到sd卡
		 * 
		 * @return
		 */

		private Uri getTempUri() {
			return Uri.fromFile(getTempFile());
		}

		/**
		 * 获取当前图片储存的方法
		 * 
		 * @return
		 */
		private File getTempFile() {
			// The temp directory is created if missing before the file name is built.
			String savedir = XtomFileUtil.getTempFileDir(mContext);
			File dir = new File(savedir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Sets tempPath as a side effect. Every crop request replaces it with a new file name,
			// and a crop that returns makes it avatar_path, the chosen photo.
			tempPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
			File file = new File(tempPath);
			try {
				file.createNewFile();
			} catch (IOException e) {

			}
			return file;
		}
			
			@Override
			protected void callBeforeDataBack(HemaNetTask netTask) {
				// Shows a progress dialog before each upload or save request.
				BasicHttpInformation information = (BasicHttpInformation) netTask
						.getHttpInformation();
				switch (information) {
				case FILE_UPLOAD:// 正在进行文件上传
					showProgressDialog("正在上传资料请稍后");
					break;
				case CLIENT_SAVE:// 修改注册信息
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
				BasicHttpInformation information = (BasicHttpInformation) netTask
						.getHttpInformation();
				// Only APPLY_SAVE closes the dialog on success, so it stays open through the whole
				// upload chain until the final save or a failure.
				switch (information) {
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
				BasicHttpInformation information = (BasicHttpInformation) netTask
						.getHttpInformation();
				switch (information) {
				case FILE_UPLOAD:
					// The photo reply of a full upload. It comes after CLIENT_SAVE, or straight
					// from FinishListener when both photo and video changed during review.
					if (UPLOAD_STATE == 0) {
						@SuppressWarnings("unchecked")
						HemaArrayResult<FileUploadResult> upResponsePic = (HemaArrayResult<FileUploadResult>)baseResult;
						FileUploadResult fileUpResultPic = upResponsePic.getObjects()
								.get(0);
						item_Paths[0] = fileUpResultPic.getItem1();// 头像
						item_Paths[1] = fileUpResultPic.getItem2();
						// sendVideo starts the upload only from onPrepared, after prepareAsync, so
						// UPLOAD_STATE is already 1 when the video reply comes back. If the file
						// is missing, over 5 MB or cannot be opened, a message is shown, the
						// progress dialog closes and no further request is sent.
						sendVideo(video_path);// 上传视频
						UPLOAD_STATE = 1;
					} else if (UPLOAD_STATE == 1) {
						@SuppressWarnings("unchecked")
						HemaArrayResult<FileUploadResult> upResponseVid = (HemaArrayResult<FileUploadResult>)baseResult;
						FileUploadResult fileUpResultVid = upResponseVid.getObjects()
								.get(0);
						item_Paths[2] = fileUpResultVid.getItem1();//上传视频
						// Sends the first queued album image with its index as a parameter. For
						// example, with three images the video reply uploads index 0, the next two
						// replies (state 2) upload 1 and 2, and the fourth reply finds count 3 and
						// calls applySaveInfo.
						if (count < nativeImages.size()&&nativeImages.size()!=0) {//上传相册照片
							log_i("上传相册第" + count + "张照片");
							getNetWorker().fileUpload(tempToken, "11",
									user.getId(), "0", count + "", "无",
									nativeImages.get(count));// 无文件前缀和文件备注
							count++;
							UPLOAD_STATE = 2;

						} else {
							count = 0;
							UPLOAD_STATE = 0;
							// Runs when the album queue is empty, using the photo and video paths
							// just uploaded.
							getNetWorker().applySaveInfo(tempToken, age,
									user.getMobile(), "2", "0", "0",
									item_Paths[0], item_Paths[1], item_Paths[2]);
							// item_Paths数组，注意判断是否有空的类型
						}
					} else if (UPLOAD_STATE == 3) {// 更新头像
						if (!isNull(avatar_path)) {
							nativeImages.remove(avatar_path);
							nativeImages.add(0, avatar_path);
						}
						@SuppressWarnings("unchecked")
						HemaArrayResult<FileUploadResult> upResponsePic = (HemaArrayResult<FileUploadResult>)baseResult;
						FileUploadResult fileUpResultPic = upResponsePic.getObjects()
								.get(0);
						item_Paths[0] = fileUpResultPic.getItem1();// 头像
						item_Paths[1] = fileUpResultPic.getItem2();
						Log.v("Avatar------------", item_Paths[0]);
						Log.v("Avatar------------", item_Paths[1]);
						if (count < nativeImages.size()&&nativeImages.size()!=0) {
							log_i("上传相册第" + count + "张照片");
							getNetWorker().fileUpload(tempToken, "11",
									user.getId(), "0", count + "", "无",
									nativeImages.get(count));// 无文件前缀和文件备注
							count++;
							UPLOAD_STATE = 2;

						} else {
							count = 0;
							UPLOAD_STATE = 0;
							// The unchanged video is sent as the user's stored url, which setData
							// also uses as the video source.
							if ("1".equals(judgeAuditTyppe)) {
								getNetWorker().applySaveInfo(tempToken, age,
										user.getMobile(), "2", "0", "0",
										item_Paths[0], item_Paths[1],
										user.getUrl() );
							} else {
								getNetWorker().applySaveInfo(tempToken, age,
										user.getMobile(), "3", "0", "0",
										item_Paths[0], item_Paths[1],
										user.getUrl());
							}
							Log.v("Avatar------------", item_Paths[2]);
						}
					} else if (UPLOAD_STATE == 4) {// 更新视频
						@SuppressWarnings("unchecked")
						HemaArrayResult<FileUploadResult> upResponseVid = (HemaArrayResult<FileUploadResult>)baseResult;
						FileUploadResult fileUpResultVid = upResponseVid.getObjects()
								.get(0);
						item_Paths[2] = fileUpResultVid.getItem1();
						Log.v("Avatar------------", item_Paths[2]);
						if (count < nativeImages.size()&&nativeImages.size()!=0) {
							log_i("上传相册第" + count + "张照片");
							getNetWorker().fileUpload(tempToken, "11",
									user.getId(), "0", count + "", "无",
									nativeImages.get(count));// 无文件前缀和文件备注
							count++;
							UPLOAD_STATE = 2;

						} else {
							count = 0;
							UPLOAD_STATE = 0;
							if ("1".equals(judgeAuditTyppe)) {
								getNetWorker().applySaveInfo(tempToken, age,
										user.getMobile(), "2", "0", "0",
										user.getAvatar(), user.getAvatarbig(),
										item_Paths[2]);
							} else {
								getNetWorker().applySaveInfo(tempToken, age,
										user.getMobile(), "3", "0", "0",
										user.getAvatar(), user.getAvatarbig(),
										item_Paths[2]);
							}
						}
					} else {
						// The state 2 reply for an album image, which uploads the next one until
						// count reaches the queue size.
						if (count < nativeImages.size()&&nativeImages.size()!=0) {
							log_i("上传相册第" + count + "张照片");
							getNetWorker().fileUpload(tempToken, "11",
									user.getId(), "0", count + "", "无",
									nativeImages.get(count));// 无文件前缀和文件备注
							count++;

						} else {
							count = 0;
							UPLOAD_STATE = 0;
							// The final save picks its media from what changed: new photo and
							// video paths, the new photo with the stored url, or the stored
							// avatars with the new video. All other cases, including first
							// registration, send the three uploaded paths.
							if (!isNull(avatar_path) && !isNull(video_path) && "2".equals(judgeAuditState)) {// 审核期进来并且换了头像和视频
								if("1".equals(judgeAuditTyppe)){
									getNetWorker().applySaveInfo(tempToken, age,
											user.getMobile(), "2", "0", "0",
											item_Paths[0], item_Paths[1], item_Paths[2]);
								}
								else{
									getNetWorker().applySaveInfo(tempToken, age,
											user.getMobile(), "3", "0", "0",
											item_Paths[0], item_Paths[1], item_Paths[2]);
								}
							} else if (!isNull(avatar_path)
									&& isNull(video_path) &&  "2".equals(judgeAuditState)) {
								if ("1".equals(judgeAuditTyppe)) {
									getNetWorker().applySaveInfo(tempToken,
											age, user.getMobile(), "2", "0",
											"0", item_Paths[0], item_Paths[1],
											user.getUrl());
								} else {
									getNetWorker().applySaveInfo(tempToken,
											age, user.getMobile(), "3", "0",
											"0", item_Paths[0], item_Paths[1],
											user.getUrl());
								}
							} else if (isNull(avatar_path)
									&& !isNull(video_path) &&  "2".equals(judgeAuditState)) {
								if ("1".equals(judgeAuditTyppe)) {
									getNetWorker().applySaveInfo(tempToken,
											age, user.getMobile(), "2", "0",
											"0", user.getAvatar(),
											user.getAvatarbig(), item_Paths[2]);
								} else {
									getNetWorker().applySaveInfo(tempToken,
											age, user.getMobile(), "3", "0",
											"0", user.getAvatar(),
											user.getAvatarbig(), item_Paths[2]);
								}
							} else {// 普通注册
								getNetWorker().applySaveInfo(tempToken, age,
										user.getMobile(), "2", "0", "0",
										item_Paths[0], item_Paths[1], item_Paths[2]);
							}

						}
					}
					
					break;
				case CLIENT_SAVE:
					// Reached after saveUser in FinishListener succeeds; it starts the full upload
					// chain at the photo.
					UPLOAD_STATE = 0;
					if ("0".equals(judgeAuditState)) {// 普通注册
						getNetWorker().saveInvite(tempToken,
								info_invite.getText().toString());
						// Stored under "INVITE" so setData can show the code later.
						XtomSharedPreferencesUtil.save(mContext, "INVITE",
								info_invite.getText().toString());
					}
					if (!isNull(avatar_path)) {
						// remove drops the first copy of the photo path before it is put at the
						// front, so the photo is uploaded once as the first album image.
						nativeImages.remove(avatar_path);
						nativeImages.add(0, avatar_path);
					}
					// 先上传头像
					getNetWorker().fileUpload(tempToken, "7", "0", "0", "0",
							"无", avatar_path);
					break;
				// Final step of every chain: it locks the form, rebuilds the adapter in mode 1
				// (the value used for state "1"), and opens the review progress screen.
				case APPLY_SAVE://上传审核基本信息
					showTextDialog("提交成功");
					BACK_STATE = 1;
					info_look_audit.setVisibility(View.VISIBLE);
					titleRight.setVisibility(View.GONE);//去除提交按钮
					setStateAllUnEnable();
					// A new adapter is needed because its mode is fixed at construction.
					loadAdapter = new LoadAlbumAdapter(mContext, imagesLists, rootView, 1,2,user.getToken());
					album_grideView.setAdapter(loadAdapter);
					Intent intent_audit = new Intent(mContext,AuditProgressActivity.class);
					startActivity(intent_audit);
					break;
				// Replaces the album with the server's images. Their ids are set, so they are
				// neither uploaded again nor deleted on destroy.
				case IMG_LIST:
					@SuppressWarnings("unchecked")
					HemaPageArrayResult<AlbumModel> albumResult = (HemaPageArrayResult<AlbumModel>)baseResult;
					ArrayList<AlbumModel> albumaudits = albumResult.getObjects();
					if(imagesLists.size()!=0){
						imagesLists.clear();
					}
					for (int i = 0; i < albumaudits.size(); i++) {
						AlbumLoadModel albumLoadModel=new AlbumLoadModel();
						albumLoadModel.setId(albumaudits.get(i).getId());
						albumLoadModel.setUrl(albumaudits.get(i).getImgurl());
						albumLoadModel.setBigUrl(albumaudits.get(i).getImgurlbig());
						imagesLists.add(albumLoadModel);
					}
					loadAdapter.notifyDataSetChanged();
					break;
				// The stored profile fills the form and starts loading the video thumbnail and
				// album.
				case SELF_GET:
					@SuppressWarnings("unchecked")
					HemaArrayResult<User> uResult = (HemaArrayResult<User>)baseResult;
					User newUser= uResult.getObjects().get(0);
					setData(newUser);
					//设置图片显示
					break;
				default:
					break;
				}   
			}

			@Override
			protected void callBackForServerFailed(HemaNetTask netTask,
					HemaBaseResult baseResult) {
				BasicHttpInformation information = (BasicHttpInformation) netTask
						.getHttpInformation();
				// A server-side failure shows the server message and closes the dialog, and the
				// chain stops. The requests that start the next chain set UPLOAD_STATE again, and
				// the next submit resets count.
				switch (information) {
				case FILE_UPLOAD:
					log_i("头像上传失败");
					showTextDialog(baseResult.getMsg());
					cancelProgressDialog();
					break;
				case CLIENT_SAVE:
					showTextDialog(baseResult.getMsg());
					cancelProgressDialog();
					break;
				case APPLY_SAVE:
					showTextDialog(baseResult.getMsg());
					cancelProgressDialog();
					break;
				default:
					break;
				}
			}

			@Override
			protected void callBackForGetDataFailed(HemaNetTask netTask,
					int failedType) {
				BasicHttpInformation information = (BasicHttpInformation) netTask
						.getHttpInformation();
				
				switch (information) {
				case FILE_UPLOAD:
					// The message is chosen by the step that failed. States 2, 3 and 4 all show
					// the album message.
					if (UPLOAD_STATE == 0) {
						showTextDialog("上传近期照片失败");
						log_i("上传近期照片失败");
					} else if (UPLOAD_STATE == 1) {
						showTextDialog("上传视频出错调低一下分辨率试试");
						log_i("上传视频失败可能是相机分辨率过高阔以调低录制分辨率试试>_<");
					} else {
						showTextDialog("上传个人相册失败");
						log_i("上传个人相册失败");
					}
					cancelProgressDialog();
					break;
				case CLIENT_SAVE:
					showTextDialog("保存注册信息失败");
					cancelProgressDialog();
					break;
				case APPLY_SAVE:
					showTextDialog("上传认证信息失败");
					cancelProgressDialog();
					break;
				default:
					break;
				}
			}

		/**上传视频**/
		private void sendVideo(final String videoPath) {
			// Every caller passes video_path, which onPrepared uploads.
			File file = new File(videoPath);
			if(!file.exists()){
				XtomToastUtil.showShortToast(mContext, "视频文件不存在");
				cancelProgressDialog();
			}else{
				// sizeKb is whole kilobytes and sizeKb / 1024.0 is megabytes, so the limit is 5 MB. For
				// example, 6,000,000 bytes gives sizeKb = 5859, which is 5.72 and is rejected.
				// FinishListener runs the same check.
				Long sizeKb = file.length() / 1024;
				if(sizeKb / 1024.0 > 5){
					XtomToastUtil.showShortToast(mContext, "您选择的视频太大了哦，亲");
					cancelProgressDialog();
				}else{
					// The duration is read through MediaPlayer to send it as an upload parameter.
					// prepareAsync means the upload starts later, from onPrepared, and the player
					// is released there.
					MediaPlayer mediaPlayer = new MediaPlayer();
					try {
						mediaPlayer.setDataSource(videoPath);
						mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
									Integer seconds;
									@Override
									public void onPrepared(MediaPlayer mp) {
										// The duration is in milliseconds and is rounded up to whole
										// seconds: 12,345 ms gives seconds = 13, 12,000 ms gives seconds = 12.
										seconds = mp.getDuration() / 1000;
										if (mp.getDuration() % 1000 != 0) {
											seconds = seconds + 1;
										}
										String time = seconds.toString();
										getNetWorker().fileUpload(tempToken,"9", "0", time,"0", "无", video_path);
										mp.release();
									}
								});
						mediaPlayer.prepareAsync();
					} catch (IOException e) {
						mediaPlayer.release();
						showTextDialog("上传视频出错调低一下分辨率试试");
						cancelProgressDialog();
					} 
			}
		}
	}
	
		@SuppressWarnings("deprecation")
		@Override
		protected void findView() {
			// Binds the views used by the listeners and by the state setters.
			titleText = (TextView) findViewById(R.id.text_title);
			titleLeft = (ImageButton) findViewById(R.id.button_title_left);
			titleRight = (Button) findViewById(R.id.button_title_right);
			toptitle_frame = (FrameLayout) findViewById(R.id.title_top);
			
			circle_pic = (ImageView) findViewById(R.id.perfect_info_circle);
			info_avatar = (ImageView) findViewById(R.id.perfect_info_avatar);
			info_nick = (TextView) findViewById(R.id.perfect_info_setnick);
			info_sex = (TextView) findViewById(R.id.perfect_info_setsex);
			info_age = (TextView) findViewById(R.id.perfect_info_setage);
			info_phone = (TextView) findViewById(R.id.perfect_info_setphone);
			info_hobby = (TextView) findViewById(R.id.perfect_info_sethobby);
			info_hobby_layout = (RelativeLayout) findViewById(R.id.perfect_info_hobbylayout);
			info_invite = (TextView) findViewById(R.id.perfect_info_setinvite);
			info_inviteLayout = (RelativeLayout) findViewById(R.id.perfect_info_invitelayout);
			info_user_pic = (ImageView) findViewById(R.id.perfect_info_user_pic);
			info_video_pic = (ImageView) findViewById(R.id.perfect_info_video_pic);
			
			videoPlayFramet=(FrameLayout)findViewById(R.id.perfect_info_video_play_frame);
			playVideoButt=(ImageView)findViewById(R.id.perfect_info_video_play);
			deleteVideoButt=(ImageView)findViewById(R.id.perfect_info_video_delete);
			
			videoText = (TextView) findViewById(R.id.perfect_info_video_text);
			
			info_album_layout= (RelativeLayout) findViewById(R.id.info_album_relalayout);
			album_grideView=(GridView) findViewById(R.id.info_album_gridview);
			info_album_num=(TextView) findViewById(R.id.info_album_num_text);
			
			rootView=findViewById(R.id.info_passenger_rootview);
			
			info_look_audit=(Button) findViewById(R.id.info_look_progres);
		}

		@Override
		protected void setListener() {
			// Styles the title bar.
			toptitle_frame.setBackgroundColor(Color.parseColor("#2ecc71"));
			titleText.setText("个人信息");
			titleText.setTextColor(Color.WHITE);
			titleLeft.setBackgroundResource(R.drawable.title_white_back_arrow);
			titleLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before a submit, or during review, back just closes the screen; after a
					// first submit it returns to LoginActivity.
					if (BACK_STATE == 0 || "2".equals(judgeAuditState)) {
						finish();
					} else {
						Intent in = new Intent(mContext, LoginActivity.class);
						startActivity(in);
						finish();
					}
					// The recorded file is deleted only when it came from request 104.
					if (!isNull(video_path)&&isDeleteVieo==1) {
						File file = new File(video_path);
						file.delete();
					}
				}
			});
			titleRight.setText("提交");
			titleRight.setTextColor(Color.WHITE);
			titleRight.setOnClickListener(new FinishListener());

			Animation mAnimation = AnimationUtils.loadAnimation(this,R.anim.cirl_animal);
			mAnimation.setInterpolator(new LinearInterpolator());  
			circle_pic.startAnimation(mAnimation);

			info_nick.setOnClickListener(new starInfoActivityClick());
			info_age.setOnClickListener(new starInfoActivityClick());
			String user_phone = user.getMobile();
			// Masks the phone number, keeping the first three and the last characters from index
			// 7: 13800001111 becomes 138****1111. The number must be at least 7 characters long.
			info_phone.setText(user_phone.substring(0, 3) + "****"+ user_phone.substring(7, user_phone.length()));
			info_phone.setOnClickListener(new starInfoActivityClick());
			info_hobby_layout.setOnClickListener(new starInfoActivityClick());
			info_inviteLayout.setOnClickListener(new starInfoActivityClick());
			info_user_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SHOW_IMAGE_STATE = 0;
					JUDGE_SELECT_STATE =0;
					// The popup's extra option is offered only when a photo was cropped here and
					// the form is not in the locked state "1".
					if(info_user_pic.getDrawable()!=null&!"1".equals(judgeAuditState)){
						if(isNull(avatar_path)){
							showavatarPopu(false);
						}else{
							showavatarPopu(true);
						}
						
					}else{
						showavatarPopu(false);
					}
					
				}
			});
			info_video_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Makes a video picked under request 3 count as a video, not a crop.
					SHOW_IMAGE_STATE = 1;
					JUDGE_SELECT_STATE = 0;
					showVideoSelectPopu();
				}
			});
			
			playVideoButt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent(mContext,MMViewoPlayActivity.class);
					in.putExtra("VIDEOPATH", video_path);
					startActivity(in);
				}
			});
			
			deleteVideoButt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the video choice without deleting the file. FinishListener then asks
					// for a video, since the thumbnail is gone.
					video_path=null;
					info_video_pic.setImageDrawable(null);
					videoPlayFramet.setVisibility(View.GONE);
				}
			});
			
			info_album_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent(mContext,LookAlbumActivity.class);
					Bundle bundle=new Bundle();
					// The album viewer edits a copy and returns deletions and additions under
					// request 106.
					bundle.putSerializable("LOADLISTANDDELETE", imagesLists);
					in.putExtras(bundle);
					startActivityForResult(in, 106);
				}
			});
			
			// Hidden until a state setter or a successful submit shows it.
			info_look_audit.setVisibility(View.GONE);
			info_look_audit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext,AuditProgressActivity.class);
					startActivity(in);
				}
			});

		}
		
		/**
		 * Public entry that puts the pickers into album mode: multi-select gallery, and camera or
		 * gallery results compressed and added to the album instead of cropped.
		 */
		public void showImageWay() {
			JUDGE_SELECT_STATE = 1;
			showavatarPopu(false);
		}

	
	
	/**
	 * 删除编辑图片留下的图片
	 * 
	 */
	@Override
	protected void onDestroy() {
		// Deletes local image files before the activity goes away.
		deleteCompressPics();
		super.onDestroy();
	}
	
	
	/**
	 * Entries without an id are local crops or compressed copies made by this screen, so their
	 * files are removed. Server images are left alone.
	 */
	private void  deleteCompressPics(){
		ArrayList<String> deleteTemp=new ArrayList<String>();
		for (int i = 0; i < imagesLists.size(); i++) {
			if(isNull(imagesLists.get(i).getId())){
				deleteTemp.add(imagesLists.get(i).getUrl());
			}
		}
		for (String path : deleteTemp) {
			File file=new File(path);
			file.delete();
		}
	}

//拍摄照片，然后就进行压缩吧
	private void camera2() {
		// The camera output is compressed and appended to the album instead of cropped.
		String imagepath = bottomImageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}

//相册选取，然后就进行压缩吧
	private void album2(final Intent data) {
		if (data != null) {
			// The multi-select picker returns file paths under "images", and each path is
			// compressed in its own task.
			final ArrayList<String> imgList = data.getStringArrayListExtra("images");
			if (imgList != null) {
				for (String img : imgList) {
					log_i(img);
					new CompressPicTask().execute(img);
				}
			}
		}
	}
		
		/**
		 * Compresses one image into the temp directory off the UI thread. compressPath is written
		 * in doInBackground and read in onPostExecute. The result is 0 for success and 1 for
		 * failure.
		 */
		private class CompressPicTask extends AsyncTask<String, Void, Integer> {
			String compressPath;

			@Override
			protected Integer doInBackground(String... params) {
				try {
					String path = params[0];
					String savedir = XtomFileUtil.getTempFileDir(mContext);
					// Output size and quality come from BasicConfig.
					compressPath = XtomImageUtil.compressPictureWithSaveDir(path,BasicConfig.IMAGE_HEIGHT, BasicConfig.IMAGE_WIDTH, BasicConfig.IMAGE_QUALITY,savedir, mContext);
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
					// A null id makes the copy a local entry, to be uploaded at submit and deleted
					// on destroy.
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
				}
			}
		}

		private class FinishListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				// 信息都检查完
				nick_name = info_nick.getText().toString();
				if (isNull(nick_name)) {
					showTextDialog("请输入昵称");
				} else {
					// 检查年龄的输入
					age = info_age.getText().toString();
					if (isNull(age)) {
						showTextDialog("请输入年龄");
					} else {
						hobby = info_hobby.getText().toString();
						// avatar_path is set once a crop returns; a crop cancelled leaves none. The
						// photo is required only in state "0".
						if (isNull(avatar_path)&&"0".equals(judgeAuditState)) {
							showTextDialog("请上传个人近期照片");
						} else {
							// The video is checked through the thumbnail. During review the
							// thumbnail from the server passes this check while video_path stays
							// null.
							if (info_video_pic.getDrawable() == null) {
								showTextDialog("请上传个人视频");
							} else {
								if(!isNull(video_path)){
									File file = new File(video_path);
									Long sizeKb = file.length() / 1024;
									// Same 5 MB limit as sendVideo, checked here so an oversized
									// video is rejected before any request starts.
									if(sizeKb / 1024.0 > 5){
										XtomToastUtil.showShortToast(mContext, "您选择的视频太大了哦，亲");
										return;
									}
								}
								// Only entries without a server id are local files still to
								// upload. Images loaded by IMG_LIST carry ids and are skipped.
								// Queue and counter start afresh at each submit.
								nativeImages.clear();
								count=0;
								for (int i = 0; i < imagesLists.size(); i++) {
									if(isNull(imagesLists.get(i).getId())){
										nativeImages.add(imagesLists.get(i).getUrl());
									}
								}
								//判断当前上传的信息是否一致。三种情况：修改头像、视频；修改头像；修改视频
								if(isNull(avatar_path)&&isNull(video_path)){
									if("2".equals(judgeAuditState)){//审核期进来证明既没有换头像也没换视频
										showTextDialog("只有修改近期照片或者视频\n才可以重新认证");
										return;
									}
								}
							// During review every combination of changes returns before saveUser,
							// so only the other states reach the profile save.
							if(!isNull(avatar_path)&&!isNull(video_path)){
								if("2".equals(judgeAuditState)){//审核期进来证明既换头像也换了视频
									// Skips saveUser: the photo upload goes first, and its reply
									// sends the video and then the album.
									UPLOAD_STATE=0;
									if (!isNull(avatar_path)) {
										nativeImages.remove(avatar_path);
										nativeImages.add(0, avatar_path);
									}
									getNetWorker().fileUpload(tempToken, "7", "0",
											"0", "0", "无", avatar_path);
									return;
								}
							}
							if(!isNull(avatar_path)&&isNull(video_path)){
								if("2".equals(judgeAuditState)){//审核期进来证明换了头像
									UPLOAD_STATE=3;
									getNetWorker().fileUpload(tempToken, "7", "0",
											"0", "0", "无", avatar_path);//更新头像
									return;
								}
							}
							if(isNull(avatar_path)&&!isNull(video_path)){
								if("2".equals(judgeAuditState)){//审核期进来证明换了视频
									UPLOAD_STATE=4;
									// Starts with the video; its reply is handled under state 4.
									sendVideo(video_path);
									return;
								}
							}
								// The CLIENT_SAVE reply then saves the invite code and starts the
								// uploads.
								getNetWorker().saveUser(tempToken, nick_name,hobby);// 保存个人信息
							}
						}
					}
				}
			}
		}

		/********************************************************************/

		/**
		 * 圆角头像
		 */
		private class AvatarImageTask extends XtomImageTask {

			/**
			 * Loads an image from a URL and rounds its corners with radius 15.
			 */
			public AvatarImageTask(ImageView imageView, URL url, Object context,
					Size size) {
				super(imageView, url, context, size);
			}

			@Override
			public void setBitmap(Bitmap bitmap) {
				super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap,15));
			}
		}

		/**
		 * Like AvatarImageTask, but loads from a local path; used for the freshly cropped photo.
		 */
		private class ImageTask extends XtomImageTask {

			public ImageTask(ImageView imageView, String path, Object context,
					Size size) {
				super(imageView, path, context, size);
			}

			@Override
			public void setBitmap(Bitmap bitmap) {
				super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap,15));
			}
		}


		private class starInfoActivityClick implements OnClickListener {

			@Override
			public void onClick(View v) {
				// Each editor returns under the request code handled in onActivityResult. A click
				// on the phone view matches no case and does nothing.
				switch (v.getId()) {
				case R.id.perfect_info_setnick:
					Intent intent_nick = new Intent(MMActivity.this,PerfectInfomation.class);
					intent_nick.putExtra("TITLE_NEMA", "编辑昵称");
					intent_nick.putExtra("HIDT_TEXT", "昵称(限定8个汉字以内)");
					intent_nick.putExtra("CONTENT_TEXT", info_nick.getText().toString());
					intent_nick.putExtra("LIMIT_TEXT", "NICK");
					startActivityForResult(intent_nick, 101);
					break;
				case R.id.perfect_info_setage:
					// Age is chosen from a fixed list, so the age field holds one of these three
					// labels.
					String[] ages={"70后","80后","90后"};
					Intent intent_age = new Intent(MMActivity.this, SelectAgeActivity.class);
					intent_age.putExtra("LIST_ARRAY", ages);
					startActivityForResult(intent_age, 102);
					break;
				case R.id.perfect_info_hobbylayout:
					Intent intent_hobby = new Intent(MMActivity.this,HobbyActivity.class);
					intent_hobby.putExtra("TITLE_NEMA", "兴趣爱好");
					// An existing hobby is passed for editing; otherwise a hint is sent.
					if (!isNull(info_hobby.getText().toString())) {
						intent_hobby.putExtra("CONTENT_TEXT", info_hobby.getText().toString());
					} else{
						intent_hobby.putExtra("HIDT_TEXT", "请编辑您的兴趣爱好");
						
					}
					startActivityForResult(intent_hobby, 103);
					break;
				case R.id.perfect_info_invitelayout:
					Intent intent_invite = new Intent(MMActivity.this,PerfectInfomation.class);
					intent_invite.putExtra("TITLE_NEMA", "填写邀请码");
					intent_invite.putExtra("HIDT_TEXT", "请输入邀请码");
					intent_invite.putExtra("CONTENT_TEXT", info_invite.getText().toString());
					intent_invite.putExtra("LIMIT_TEXT", "");
					startActivityForResult(intent_invite, 110);
					break;
				}
			}
		}
		
		public void showavatarPopu(boolean isShowButt) {
			// isShowButt is passed to the popup and is true only when a cropped photo exists; the
			// btn_take_yl case below previews it.
			bottom_popuwindow = new BottomPopuWindow(MMActivity.this,
					popuwidnwavatarOnClick, new String[] { "拍照", "从相册选择" },isShowButt);
			bottom_popuwindow.showAtLocation(
					findViewById(R.id.perfect_info_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
		}
		
		private OnClickListener popuwidnwavatarOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the picker or preview starts.
				bottom_popuwindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_take_first://拍照
					bottomImageWay.camera();
					break;
				case R.id.btn_take_second://从相册选择
					// Single or multiple selection follows JUDGE_SELECT_STATE.
					switch (JUDGE_SELECT_STATE) {
					case 0:
						bottomImageWay.album();
						break;
					case 1:
						bottomImageWay.albumArray();
						break;
					default:
						break;
					}
					break;
				case R.id.btn_take_yl:
					mView = new ShowLargeImageView(mContext, rootView);
					mView.show();
					mView.setImagePath(avatar_path);
					break;
				}
			}
		};

		public void showVideoSelectPopu() {
			bottom_popuwindow = new BottomPopuWindow(MMActivity.this,
					popuWidnwVideoOnClick, new String[] { "录像", null },false);
			bottom_popuwindow.showAtLocation(
					findViewById(R.id.perfect_info_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);

		}
		
		private OnClickListener popuWidnwVideoOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottom_popuwindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_take_first:
					Intent intent = new Intent(mContext,RecordActivity.class);
					startActivityForResult(intent, 104);
					break;
				case R.id.btn_take_second:
					Intent in=new Intent(mContext,SelectedVideoActivity.class);
					// The picked video returns under request 3, which the video click has already
					// marked as a video.
					startActivityForResult(in, 3);
				default:
					break;
				}
			}
		};
		
		/**
		 * Same as AvatarImageTask with a corner radius of 1, for the 100 x 100 photo preview.
		 */
		private class MyAvatarImageTask extends XtomImageTask {

			public MyAvatarImageTask(ImageView imageView, URL url, Object context,
					xtom.frame.image.load.XtomImageTask.Size size) {
				super(imageView, url, context, size);
			}

			@Override
			public void setBitmap(Bitmap bitmap) {
				super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 1));
			}
		}
		
		
		@SuppressLint("NewApi")
		public  Bitmap  getBitMap(String filePath) { 
			Bitmap bitmap = null; 
			// Reads one frame of the video, and releases the retriever in finally even when
			// reading fails.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever(); 
			try { 
				retriever.setDataSource(filePath); 
				bitmap = retriever.getFrameAtTime(); 
			}catch (IllegalArgumentException e) { 
				e.printStackTrace(); 
			
			}catch (RuntimeException e) { 
				e.printStackTrace(); 
			}finally { 
				try {
					retriever.release(); 
				} catch (RuntimeException e) {
					e.printStackTrace();
				} 
			
			} 
			// A video whose frame cannot be read gets no picture.
			if (bitmap == null) {
				return null;
			}
			int w=bitmap.getWidth();
			int h=bitmap.getHeight();
			
			// Cuts the centred square whose side is the shorter edge, offset by half the difference
			// of the edges. For a 1280 x 720 frame, wh = 720, retX = 280 and retY = 0. For 720 x
			// 1280, wh = 720, retX = 0 and retY = 280.
			int wh=w>h?h:w;
			int retX=w>h?((w-h)/2):0;  
		    int retY=w>h?0:((h-w)/2);
			// The square is cut from the frame without scaling.
			return Bitmap.createBitmap(bitmap,retX,retY,wh,wh,null, false);
		
		}

		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Unlike the title back button, a key press after a submit always goes to
				// LoginActivity, whatever the review state.
				if (BACK_STATE == 0) {
					finish();
				} else {
					Intent in = new Intent(mContext, LoginActivity.class);
					startActivity(in);
					finish();
				}
			}
			// Only a video recorded here (isDeleteVieo set by request 104) is deleted, and only on
			// back, as the title back button does. Returning false leaves the key to the default
			// handling.
			if(keyCode == KeyEvent.KEYCODE_BACK&&!isNull(video_path)&&isDeleteVieo==1){
				File file=new File(video_path);
				file.delete();
			}
			return false;
		}

		public void judgeActivityState() {
			// Values other than "0", "1" and "2" change no controls and load nothing.
			switch (judgeAuditState) {
			case "0":
				setStateAllEnable();
				break;
			case "1":
				setStateAllUnEnable();
				getUserInfo();
				break;
			case "2":
				setStateEnable();
				getUserInfo();
				break;
			}

		}

		public void setStateEnable() {
			// Review state "2": profile texts are locked and greyed, while photo, video, album and
			// submit stay usable.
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
			info_user_pic.setEnabled(true);
			info_video_pic.setEnabled(true);
			videoPlayFramet.setVisibility(View.GONE);
			circle_pic.setEnabled(false);
			info_album_layout.setEnabled(true);
			info_album_num.setEnabled(true);
			album_grideView.setEnabled(true);
			
			info_look_audit.setVisibility(View.GONE);
		}

		public void setStateAllUnEnable() {
			// Locked state used for "1" and after a successful submit. Only the review progress
			// button stays visible.
			titleRight.setVisibility(View.GONE);
			info_nick.setEnabled(false);
			info_nick.setTextColor(Color.parseColor("#D4D4D4"));
			info_sex.setEnabled(false);
			info_sex.setTextColor(Color.parseColor("#D4D4D4"));
			info_age.setEnabled(false);
			info_age.setTextColor(Color.parseColor("#D4D4D4"));
			info_phone.setEnabled(false);
			info_phone.setTextColor(Color.parseColor("#D4D4D4"));
			info_invite.setEnabled(false);
			info_invite.setTextColor(Color.parseColor("#D4D4D4"));
			info_hobby_layout.setEnabled(false);
			info_hobby.setTextColor(Color.parseColor("#D4D4D4"));
			info_user_pic.setEnabled(false);
			info_video_pic.setEnabled(false);
			videoPlayFramet.setVisibility(View.GONE);
			circle_pic.setEnabled(false);
			info_album_layout.setEnabled(false);
			info_album_num.setEnabled(false);
			album_grideView.setEnabled(false);
		
			info_look_audit.setVisibility(View.VISIBLE);
		
		}
		public void setStateAllEnable() {
			// First-registration state. It enables controls but does not restore the grey text
			// colour set by the other setters.
			titleRight.setVisibility(View.VISIBLE);
			info_nick.setEnabled(true);
			info_sex.setEnabled(true);
			info_age.setEnabled(true);
			info_phone.setEnabled(true);
			info_hobby_layout.setEnabled(true);
			info_invite.setEnabled(true);
			info_user_pic.setEnabled(true);
			info_video_pic.setEnabled(true);
			videoPlayFramet.setVisibility(View.GONE);
			circle_pic.setEnabled(true);
			info_album_layout.setEnabled(true);
			info_album_num.setEnabled(true);
			album_grideView.setEnabled(true);
		
			info_look_audit.setVisibility(View.GONE);
		}

		public void setData(User myuser) {
			try {
				// A malformed avatar URL jumps to the catch, so none of the form fields are filled
				// and the thumbnail and album are not loaded.
				URL url_avatar = new URL(myuser.getAvatar());
				imageWorker.loadImage(new AvatarImageTask(info_avatar,url_avatar, mContext, new Size(280, 280)));
				info_nick.setText(myuser.getNickname());
				info_sex.setText(myuser.getSex());
				info_age.setText(myuser.getAge());
				String user_phone = myuser.getMobile();
				info_phone.setText(user_phone.substring(0, 3) + "****"+ user_phone.substring(7, user_phone.length()));
				info_hobby.setText(myuser.getHobby());
				// The invite code comes from the value stored at CLIENT_SAVE, not from the
				// server's user.
				info_invite.setText(XtomSharedPreferencesUtil.get(mContext,"INVITE"));
				imageWorker.loadImage(new MyAvatarImageTask(info_user_pic,url_avatar, mContext, new Size(100, 100)));

				videoText.setVisibility(View.VISIBLE);
				// The handler is created before the thread starts, since createVideoThumbnail
				// posts to it when done.
				videoHandler = new VideoHandler(this);
				timeThread = new TimeThread(myuser.getUrl());
				timeThread.start();
				// The reply arrives as IMG_LIST. Type "11" is the same type used for album
				// uploads.
				initAlbumDate();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		public void initAlbumDate(){
			// Requests the user's album images.
			getNetWorker().getAlbum(user.getToken(), "11", user.getId());
		}

		public void getUserInfo() {
			// The reply arrives as SELF_GET and is passed to setData.
			getNetWorker().getUserSelfInfo(user.getToken());
		}

		// 更新视频缩略图
		private static class VideoHandler extends Handler {
			/**
			 * Holds the activity to reach its views from handleMessage.
			 */
			MMActivity activity;

			public VideoHandler(MMActivity activity) {
				this.activity = activity;
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// A failed thumbnail leaves videoBitmap null, which clears the image while the
					// loading text is still hidden.
					activity.info_video_pic.setImageBitmap(videoBitmap);
					activity.videoText.setVisibility(View.GONE);
					videoBitmap = null;
					break;
				}
			}
		}

		private class TimeThread extends Thread {
			/**
			 * Fetches the thumbnail on its own thread, because the retriever reads the video from
			 * its URL.
			 */
			private String videoUrl;

			public TimeThread(String videoUrl) {
				this.videoUrl = videoUrl;
			}

			@Override
			public void run() {
				createVideoThumbnail(videoUrl);
			}
		}
		
		@SuppressLint("NewApi")
		private void createVideoThumbnail(String url) {
			// The frame is shrunk to a 320 x 320 thumbnail.
			final int width = 320;
			final int height = 320;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// On Ice Cream Sandwich and later, the overload with a header map is used to
					// open the URL.
					retriever.setDataSource(url, new HashMap<String, String>());
				} else {
					retriever.setDataSource(url);
				}
				// Read failures are swallowed, which leaves videoBitmap as it was.
				videoBitmap = retriever.getFrameAtTime();
			} catch (IllegalArgumentException ex) {
			} catch (RuntimeException ex) {
			} finally {
				try {
					retriever.release();
				} catch (RuntimeException ex) {
					// Ignore failures while cleaning up.
				}
			}
			if (videoBitmap != null) {
				// OPTIONS_RECYCLE_INPUT frees the full-size frame once the thumbnail is made.
				videoBitmap = ThumbnailUtils.extractThumbnail(videoBitmap, width,height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
			// Sent even on failure, so the handler always hides the loading text.
			videoHandler.sendEmptyMessage(1);
		}
		
		public void  showMessageDialog(){
			 // Shows the alert text from the application's init info; only first registration
			 // calls it.
			 new BasicUtil().mmMessageDialog(mContext, getApplicationContext().getSysInitInfo().getW_alert());
		}
}
