/*
 * Wraps each server endpoint in one method. Each method builds a form map with params and passes
 * it, with the expected result class and a paged flag, to send, which queues a BasicNetTask
 * through executeTask. The task's parse picks the result class from those two values, so callbacks
 * receive HemaBaseResult, HemaArrayResult or HemaPageArrayResult and cast to match, as
 * StartActivity does for INIT and CLIENT_LOGIN. Every task carries a files map, which is empty
 * except in fileUpload.
 */
package com.welvatro.ttdc.basic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import android.content.Context;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.ttdc.model.AlbumModel;
import com.welvatro.ttdc.model.AproveAuditBean;
import com.welvatro.ttdc.model.BlackListModel;
import com.welvatro.ttdc.model.FileUploadResult;
import com.welvatro.ttdc.model.MapInfoModel;
import com.welvatro.ttdc.model.MyOrdersModel;
import com.welvatro.ttdc.model.NearByOrderModel;
import com.welvatro.ttdc.model.NoticeModel;
import com.welvatro.ttdc.model.SysInitInfo;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.model.UserInfoModel;

/**
 * 网络请求工具类：每个方法发送一个接口请求（见 BasicHttpInformation），参数名即表单字段名。
 */
public class BasicNetWorker extends HemaNetWorker {

	public BasicNetWorker(Context context) {
		super(context);
	}

	public void init() {
		// Read as a non-paged list of SysInitInfo; StartActivity keeps the first element.
		send(BasicHttpInformation.INIT, SysInitInfo.class, false, params());
	}

	// ---------- 登录、注册、设备 ----------

	public void codeGet(String username) {
		// A null type means only a HemaBaseResult is built, with no objects; every method below
		// that passes null works the same way.
		send(BasicHttpInformation.CODE_GET, null, false,
				params("username", username));
	}

	/**
	 * 登录。password 为验证码；logintype "1" 用刚收到的验证码，"2" 用上次登录成功的验证码
	 */
	public void clientLogin(String username, String password, String logintype) {
		// Parsed as a list of User; on success StartActivity takes the first one as the logged-in
		// user.
		send(BasicHttpInformation.CLIENT_LOGIN, User.class, false,
				params("username", username, "password", password, "logintype",
						logintype));
	}

	/**
	 * 硬件注册保存（devicetype "2" = Android）
	 */
	public void deviceSave(String token, String deviceid, String devicetype,
			String channelid) {
		send(BasicHttpInformation.DEVICE_SAVE, null, false,
				params("token", token, "deviceid", deviceid, "devicetype",
						devicetype, "channelid", channelid));
	}

	/**
	 * 性别保存（"男" 车主 / "女" MM）
	 */
	public void saveSex(String token, String sex) {
		send(BasicHttpInformation.SEX_SAVE, null, false,
				params("token", token, "sex", sex));
	}

	public void clientLoginout(String token) {
		send(BasicHttpInformation.CLIENT_LOGINOUT, null, false,
				params("token", token));
	}

	// ---------- 个人资料、认证、相册 ----------

	public void getUserSelfInfo(String token) {
		send(BasicHttpInformation.SELF_GET, User.class, false,
				params("token", token));
	}

	/**
	 * 获取他人资料；keytype "1" 车主、"2" MM
	 */
	public void getUserInfo(String token, String keytype, String id) {
		// The result holds UserInfoModel objects, not User, even though getUserSelfInfo returns
		// User.
		send(BasicHttpInformation.CLIENT_GET, UserInfoModel.class, false,
				params("token", token, "keytype", keytype, "id", id));
	}

	public void saveUser(String token, String nickname, String hobby) {
		send(BasicHttpInformation.CLIENT_SAVE, null, false,
				params("token", token, "nickname", nickname, "hobby", hobby));
	}

	public void saveInvite(String token, String invitecode) {
		send(BasicHttpInformation.INVITER_SAVE, null, false,
				params("token", token, "invitecode", invitecode));
	}

	/**
	 * 上传文件。keytype "7" 头像/车辆/行驶证图片，"9" 视频，"11" 相册图片；keyid 相册所属用户；
	 * duration 视频时长；orderby 顺序；文件放在 multipart 字段 temp_file
	 */
	public void fileUpload(String token, String keytype, String keyid,
			String duration, String orderby, String content, String temp_file) {
		// The file goes in its own map under the multipart name temp_file, apart from the form
		// fields. params drops null form values such as an unused duration, but a null temp_file
		// is still put here.
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", temp_file);
		send(BasicHttpInformation.FILE_UPLOAD, FileUploadResult.class, false,
				params("token", token, "keytype", keytype, "keyid", keyid,
						"duration", duration, "orderby", orderby, "content",
						content), files);
	}

	/**
	 * 认证申请。keytype "1" 提交认证，"3" 修改资料；avatar/avatarbig 车辆合影或头像，url 行驶证或视频
	 */
	public void applySaveInfo(String token, String age, String mobile,
			String keytype, String cartype, String carnumber, String avatar,
			String avatarbig, String url) {
		send(BasicHttpInformation.APPLY_SAVE, null, false,
				params("token", token, "age", age, "mobile", mobile, "keytype",
						keytype, "cartype", cartype, "carnumber", carnumber,
						"avatar", avatar, "avatarbig", avatarbig, "url", url));
	}

	public void applyAudit(String token, String page) {
		// paged true makes parse build a HemaPageArrayResult, which fits the page argument sent
		// along.
		send(BasicHttpInformation.APPLY_LIST, AproveAuditBean.class, true,
				params("token", token, "page", page));
	}

	/**
	 * 相册列表（keytype "11"，keyid 用户id）
	 */
	public void getAlbum(String token, String keytype, String keyid) {
		// Read as a paged list without sending a page field, the same as getMapLists.
		send(BasicHttpInformation.IMG_LIST, AlbumModel.class, true,
				params("token", token, "keytype", keytype, "keyid", keyid));
	}

	public void deleteAlbumPic(String token, String id) {
		send(BasicHttpInformation.IMG_REMOVE, null, false,
				params("token", token, "id", id));
	}

	// ---------- 订单 ----------

	public void mmOrderCar(String token, String startlocation, String lng,
			String lat, String endlocation, String odderdate) {
		// The answer's objects are requested as String.class, not as a model class.
		send(BasicHttpInformation.BLOG_ADD, String.class, false,
				params("token", token, "startlocation", startlocation, "lng",
						lng, "lat", lat, "endlocation", endlocation,
						"odderdate", odderdate));
	}

	public void getOrders(String token, String keytype, String page) {
		send(BasicHttpInformation.MY_BLOG_LIST, MyOrdersModel.class, true,
				params("token", token, "keytype", keytype, "page", page));
	}

	public void getCzOrders(String token, String keytype, String page) {
		// Same fields and result class as getOrders; only the endpoint differs, DRIVER_BLOG_LIST
		// instead of MY_BLOG_LIST.
		send(BasicHttpInformation.DRIVER_BLOG_LIST, MyOrdersModel.class, true,
				params("token", token, "keytype", keytype, "page", page));
	}

	public void mmCancleOrder(String token, String id) {
		send(BasicHttpInformation.BLOG_ROMOVE, null, false,
				params("token", token, "id", id));
	}

	public void getNearByCar(String token, String lng, String lat, String page) {
		send(BasicHttpInformation.BOLG_LIST, NearByOrderModel.class, true,
				params("token", token, "lng", lng, "lat", lat, "page", page));
	}

	public void rushOrder(String token, String id) {
		// No result class, so the caller learns only whether the server accepted the request.
		send(BasicHttpInformation.BOLG_GET, null, false,
				params("token", token, "id", id));
	}

	// ---------- 地图 ----------

	public void sendLongLatitude(String token, String lng, String lat) {
		send(BasicHttpInformation.POSITION_SAVE, null, false,
				params("token", token, "lng", lng, "lat", lat));
	}

	/**
	 * 附近的用户；distance 范围（公里），keytype "1" 车主、"2" MM
	 */
	public void getMapLists(String token, String lng, String lat,
			String distance, String keytype) {
		send(BasicHttpInformation.MAP_LIST, MapInfoModel.class, true,
				params("token", token, "lng", lng, "lat", lat, "distance",
						distance, "keytype", keytype));
	}

	// ---------- 通知、黑名单、投诉 ----------

	public void getNoticeMessage(String token, String noticetype, String page) {
		send(BasicHttpInformation.NOTICE_LIST, NoticeModel.class, true,
				params("token", token, "noticetype", noticetype, "page", page));
	}

	/**
	 * 通知操作。operatetype "1" 单条已读、"2" 全部已读、"3" 单条删除、"4" 全部删除
	 */
	public void operateNoticeMessage(String token, String id,
			String noticetype, String keyid, String operatetype) {
		send(BasicHttpInformation.NOTICE_SAVEOPERATE, null, false,
				params("token", token, "id", id, "noticetype", noticetype,
						"keyid", keyid, "operatetype", operatetype));
	}

	/**
	 * 黑名单列表；keytype "1" 车主、"2" MM
	 */
	public void getBlackList(String token, String keytype, String page) {
		send(BasicHttpInformation.BLACK_LIST, BlackListModel.class, true,
				params("token", token, "keytype", keytype, "page", page));
	}

	/**
	 * 加入（operatetype "1"）或移除（"2"）黑名单，id 为对方用户id
	 */
	public void addBlackList(String token, String operatetype, String id) {
		send(BasicHttpInformation.BLACK_SAVE, null, false,
				params("token", token, "operatetype", operatetype, "id", id));
	}

	public void complaintUser(String token, String id, String content) {
		send(BasicHttpInformation.REPORT_SAVE, null, false,
				params("token", token, "id", id, "content", content));
	}

	/**
	 * 意见反馈（ContactUsActivity）
	 */
	public void adviceAdd(String token, String content) {
		send(BasicHttpInformation.ADVICE_ADD, null, false,
				params("token", token, "content", content));
	}

	/**
	 * 名值对组成参数表；值为 null 的参数不发送
	 */
	private HashMap<String, String> params(String... namesAndValues) {
		// Walks the array in pairs; i + 1 < length skips a trailing name that has no value.
		// Example: params("token", "t", "id", null) gives {token=t}. If a name repeats, the later
		// value wins because HashMap.put overwrites.
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				params.put(namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		return params;
	}

	private void send(BasicHttpInformation information, Class<?> type,
			boolean paged, Map<String, String> params) {
		// Plain requests still pass an empty files map, so a task never holds a null files map.
		send(information, type, paged, params, new HashMap<String, String>());
	}

	private void send(BasicHttpInformation information, Class<?> type,
			boolean paged, Map<String, String> params, Map<String, String> files) {
		// The BasicHttpInformation value travels with the task; callbacks read it back through
		// getHttpInformation to tell requests apart.
		executeTask(new BasicNetTask(information, params, files, type, paged));
	}

	/**
	 * type 为 null 时结果为 HemaBaseResult；否则 objects 按 type 解析，paged 为列表接口
	 */
	private static class BasicNetTask extends HemaNetTask {
		/**
		 * Class of each parsed object; null means only the base result is built.
		 */
		private Class<?> type;
		/**
		 * Only used when type is not null; it chooses the paged list result over the plain list.
		 */
		private boolean paged;

		private BasicNetTask(BasicHttpInformation information,
				Map<String, String> params, Map<String, String> files,
				Class<?> type, boolean paged) {
			super(information, params, files);
			this.type = type;
			this.paged = paged;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public HemaBaseResult parse(JSONObject json) throws DataParseException {
			// Checked first, so when there is no type the paged flag has no effect.
			if (type == null) {
				return new HemaBaseResult(json);
			}
			if (paged) {
				// Raw types because the element class is known only at run time; callers cast
				// back, for example to HemaArrayResult<User>.
				return new HemaPageArrayResult(json, type);
			}
			return new HemaArrayResult(json, type);
		}
	}
}
