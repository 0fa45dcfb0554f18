/*
 * Shows the caller's album images in a grid and lets the user add more by camera or gallery, then
 * hands back what was added and what is listed for deletion. Adding starts at showImageWay, which
 * opens a bottom popup; BottomImageWay then launches the camera or picker. onActivityResult sends
 * each picked or shot path to CompressPicTask, whose onPostExecute appends the compressed file to
 * images_Lists, which the adapter shares, and to newAddImageList. Leaving by the title button or
 * the back key puts both lists into the launching intent as the result. Request code 3 instead
 * reads the crop output path that getTempFile stored in tempPath.
 */
package com.welvatro.ttdc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.adapter.LoadAlbumAdapter;
import com.welvatro.ttdc.appconfig.BasicConfig;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.model.AlbumLoadModel;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.utils.BottomImageWay;
import com.welvatro.ttdc.view.BottomPopuWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

public class LookAlbumActivity extends BasicActivity {
	private User user;
	/**
	 * Filled from the LOADLISTANDDELETE extra in getExras, replacing this empty list; the adapter
	 * holds the same list object, so entries appended here show after notifyDataSetChanged.
	 */
	private ArrayList<AlbumLoadModel> images_Lists = new ArrayList<AlbumLoadModel>();
	private LoadAlbumAdapter adapter;
	/**
	 * Static, so its entries outlive this activity instance; here it is only read, being returned
	 * to the caller as ALBUM_RESPONSE_DELETE.
	 */
	public static ArrayList<AlbumLoadModel> deleteImageLists = new ArrayList<AlbumLoadModel>();
	private Intent intent;
	/**
	 * Assigned in findView(); it is passed to the adapter.
	 */
	private View rootView;
	/**
	 * Collects only the images added during this visit, each of which is also appended to
	 * images_Lists, and is returned as ALBUM_RESPONSE_ADD.
	 */
	private ArrayList<AlbumLoadModel> newAddImageList = new ArrayList<AlbumLoadModel>();
	private String SHOWADAPTERSTATE;
	private String imagePathCamera;
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private GridView gride;
	public BottomImageWay bottomImageWay;
	private BottomPopuWindow bottom_popuwindow;
	public BottomImageWay bottomImageWayGride;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate so that findViewById in findView can locate
		// the views.
		setContentView(R.layout.activity_album_select);
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, intent);
		// Both branches build the same BottomImageWay; a restored instance differs only in reading
		// imagePathCamera back from the saved state.
		if (savedInstanceState == null) {
			bottomImageWay = new BottomImageWay(mContext, 1, 2);
		} else {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			bottomImageWay = new BottomImageWay(mContext, 1, 2);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		gride = (GridView) findViewById(R.id.info_album_video_gridview);
		rootView = findViewById(R.id.check_album_rootview);
	}

	@Override
	protected void getExras() {
		intent = this.getIntent();
		images_Lists = (ArrayList<AlbumLoadModel>) intent
				.getSerializableExtra("LOADLISTANDDELETE");
		user = BasicApplication.getInstance().getUser();
		SHOWADAPTERSTATE = intent.getStringExtra("SHOWADAPTERSTATE");
	}

	@Override
	protected void setListener() {
		titleText.setText("个人相册");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("ALBUM_RESPONSE_DELETE",
						deleteImageLists);
				bundle.putSerializable("ALBUM_RESPONSE_ADD", newAddImageList);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);
		//根据SHOWADAPTERSTATE确定适配器状态
		int state = 0;
		// Only the exact string "1" selects state 1; a missing extra (null) or any other value,
		// such as "0" or "2", leaves state 0.
		if ("1".equals(SHOWADAPTERSTATE)) {
			state = 1;
		}
		adapter = new LoadAlbumAdapter(mContext, images_Lists, rootView,
				state, 0, user.getToken());
		gride.setAdapter(adapter);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null)
			data.getExtras();
		// Results other than RESULT_OK are ignored, so a cancelled camera, picker or crop adds
		// nothing. Request code 1 carries the picked paths in data, 2 reads the shot from
		// bottomImageWay, and 3 takes the crop output at tempPath.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			case 3:
				// The crop wrote its output to tempPath, which getTempFile set when startPhotoZoom
				// built the request, so this file is added directly without compression.
				AlbumLoadModel albumLoadModel = new AlbumLoadModel();
				// 往集合中添加实体对象
				albumLoadModel.setId(null);
				albumLoadModel.setUrl(tempPath);
				images_Lists.add(albumLoadModel);
				adapter.notifyDataSetChanged();
				// 动态修改GreidView
				gride.setAdapter(adapter);
				// 往存储集合中放置当前添加的实体对象
				newAddImageList.add(albumLoadModel);
				break;
			}
	}

	// 添加相片的popuwindow展示
	public void showImageWay() {
		showavatarPopu();
	}

	private View.OnClickListener popuwidnwavatarOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before starting either source; the first button is the
			// take-photo option and the second the album option, matching the label order in
			// showavatarPopu.
			bottom_popuwindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_first:
				bottomImageWay.camera();
				break;
			case R.id.btn_take_second:
				bottomImageWay.albumArray();
				break;
			}
		}
	};

	public void showavatarPopu() {
		bottom_popuwindow = new BottomPopuWindow(mContext,
				popuwidnwavatarOnClick, new String[] { "拍照", "从相册选择" }, false);
		bottom_popuwindow.showAtLocation(titleText,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Compresses one image per instance off the main thread; compressPath is written in
	 * doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main
	 * thread.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// Output height, width and quality come from BasicConfig, and the result is
				// written to the app's temp file directory; compressPath holds the new file's
				// path.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						BasicConfig.IMAGE_HEIGHT, BasicConfig.IMAGE_WIDTH, BasicConfig.IMAGE_QUALITY, savedir, mContext);
				// 0 means success and 1 means an IOException; onPostExecute switches on these two
				// codes.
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
				// The new entry gets a null id and the compressed path as its url, and goes into
				// both the displayed list and newAddImageList.
				AlbumLoadModel albumLoadModel = new AlbumLoadModel();
				// 往集合中添加实体对象
				albumLoadModel.setId(null);
				albumLoadModel.setUrl(compressPath);
				images_Lists.add(albumLoadModel);
				adapter.notifyDataSetChanged();
				// 往存储集合中放置当前添加的实体对象
				newAddImageList.add(albumLoadModel);
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			}
		}
	}

	// 压缩从相册选择的每张图片
	private void album(Intent data) {
		if (data != null) {
			ArrayList<String> imgList = data
					.getStringArrayListExtra("images");
			if (imgList != null) {
				// Each picked path starts its own task, so three picked images give three tasks,
				// each showing and cancelling the progress dialog and appending one entry when
				// done.
				for (String img : imgList) {
					log_i(img);
					new CompressPicTask().execute(img);
				}
			}
		}
	}

	// 获取拍照照片
	private void camera() {
		// Reads the photo path back from bottomImageWay, which launched the camera.
		String imagepath = bottomImageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}

	private void editImage(final String path, int requestCode) {
		final File file = new File(path);
		Uri uri = Uri.fromFile(file);
		startPhotoZoom(uri, requestCode);
	}

	private void startPhotoZoom(Uri uri, int requestCode) {

		// This local intent shadows the field, so the result intent returned to the caller is not
		// changed here.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());// 输出路径
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());// 输出格式
		intent.putExtra("noFaceDetection", false);// 人脸识别
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values give a square crop, scaled to 640 by 640 pixels; with return-data
		// false the cropped image is written to the EXTRA_OUTPUT file instead of being returned in
		// the result.
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);// true:不返回uri，false：返回uri
		startActivityForResult(intent, requestCode);
	}

	// 提供Uri图片的目的文件
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private String tempPath;

	/**
	 * Creates the temp directory when missing, builds a .jpg name from XtomBaseUtil.getFileName(),
	 * and stores the path in tempPath for request code 3; the File is returned whether or not
	 * createNewFile succeeds.
	 */
	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists())
			dir.mkdirs();
		tempPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(tempPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * ClassName: VideoInfo <br/>
	 * Function: 封装读取到的视频/音频文件信息 <br/>
	 */
	static class VideoInfo {
		String title;
		String filePath;
		String thumbPath;
		String mimeType;
	}

	// 相应手机的back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Packs the same two lists as the title button; only the back key is handled, and false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("ALBUM_RESPONSE_DELETE", deleteImageLists);
			bundle.putSerializable("ALBUM_RESPONSE_ADD", newAddImageList);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}
}
