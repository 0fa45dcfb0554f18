/*
 * Lists each backend endpoint with a numeric id, a path, a description and a flag saying whether
 * the path is already a full URL. getUrlPath builds the full address on demand. SYS_ROOT is the
 * only full URL, and INIT is resolved against it. Every other endpoint is resolved against bases
 * from the SysInitInfo held by BasicApplication. So the result of INIT must be stored in the
 * application before any other endpoint's URL is requested.
 */
package com.welvatro.ttdc.basic;

import com.welvatro.hm_FrameWork.HemaHttpInfomation;
import com.welvatro.ttdc.appconfig.BasicConfig;
import com.welvatro.ttdc.model.SysInitInfo;

/**
 * 接口配置文件
 */
public enum BasicHttpInformation implements HemaHttpInfomation {
	CLIENT_LOGIN(-1, "client_login", "登录", false),
	THIRD_SAVE(-2, "third_save", "第三方登录", false),
	/**
	 * Its path is the configured root from BasicConfig, which is fixed when that class loads.
	 */
	SYS_ROOT(0, BasicConfig.SYS_ROOT, "后台服务接口根路径", true),
	INIT(1, "index.php/webservice/index/init", "系统初始化", false),
	CLIENT_VERIFY(2, "client_verify", "验证用户名是否合法", false),
	DEVICE_SAVE(3, "device_save", "硬件注册保存", false),
	/**
	 * This shares id 3 with DEVICE_SAVE, and MAP_LIST shares 30 with POSITION_SAVE. So getId()
	 * alone does not single out an endpoint, but comparing the constants does.
	 */
	ADVICE_ADD(3, "advice_add", "意见反馈", false),
	CODE_GET(5, "code_get", "申请随机验证码", false),
	SEX_SAVE(7, "sex_save", "性别保存", false), 
	CLIENT_ADD(8, "client_add", "用户注册", false),
	FILE_UPLOAD(9, "file_upload", "上传文件（图片，音频，视频）", false),
	PASSWORD_RESET(10, "password_reset", "重设密码", false),
	CLIENT_LOGINOUT(11, "client_loginout", "退出登录", false),
	CLIENT_GET(12, "client_get", "获取用户个人资料", false),
	CLIENT_SAVE(13, "client_save", "保存用户资料", false),
	PASSWORD_SAVE(14, "password_save", "修改并保存密码", false),
	NOTICE_LIST(15, "notice_list", "获取用户通知列表", false),
	NOTICE_SAVEOPERATE(16, "notice_saveoperate", "保存用户通知操作", false),
	ALIPAY(17, "OnlinePay/Alipay/alipaysign_get.php", "获取支付宝交易签名串", false),
	UNIONPAY(18, "OnlinePay/Unionpay/unionpay_get.php", "获取银联交易签名串", false),
	//client_accountpay
	CLIENT_ACCOUNTPAY(19, "client_accountpay", "用户账户余额付款", false),
	//weixinpay
	WEIXINPAY(20, "OnlinePay/Weixinpay/weixinpay_get.php", "获取微信预支付交易会话标识",
			false), 
	APPLY_SAVE(21, "apply_save", "认证申请", false), 
	APPLY_LIST(22, "apply_list ", "审核进度", false), 
	BLOG_ADD(23, "blog_add", "MM预约", false), 
	MY_BLOG_LIST(24, "my_blog_list ", "MM订单", false),
	BLOG_ROMOVE(25, "blog_remove ", "MM订单", false),
	BOLG_LIST(26, "blog_list", "附近的顺风车", false), 
	BOLG_GET(27, "blog_get", "车主抢单", false),
	IMG_LIST(28, "img_list", "加载相册", false),
	REPORT_SAVE(29, "report_save", "投诉", false),
	POSITION_SAVE(30, "position_save", "坐标保存", false),
	MAP_LIST(30, "map_list", "地图列表", false),
	DRIVER_BLOG_LIST(31, "driver_blog_list", "车主查看我的订单", false),
	IMG_REMOVE(32, "img_remove", "删除相册图片", false),
	SELF_GET(33, "self_get", "获取个人详细信息", false),
	CHATPUSH_ADD(34, "chatpush_add", "聊天发送", false),
	CALL_VERIFY(35, "call_verify", "获取是否可以聊天", false),
	BLACK_SAVE(36, "black_save", "加入或移除黑名单", false),
	BLACK_LIST(37, "black_list", "黑名单列表", false),
	NEWPOSITION_SAVE(38, "newposition_save", "坐标保存新", false),
	INVITER_SAVE(39, "inviter_save", "坐标保存新", false);

	private int id;
	private String urlPath;
	private String description;
	/**
	 * When true, urlPath is a complete URL and is returned without any prefix.
	 */
	private boolean isRootPath;

	private BasicHttpInformation(int id, String urlPath, String description,
			boolean isRootPath) {
		this.id = id;
		this.urlPath = urlPath;
		this.description = description;
		this.isRootPath = isRootPath;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getUrlPath() {
		// Only SYS_ROOT takes this branch and returns its stored URL unchanged.
		if (isRootPath) {
			return urlPath;
		} else {
			String path = SYS_ROOT.getUrlPath() + urlPath;
			// Every endpoint except INIT swaps the root prefix for the web-service base from
			// SysInitInfo. That requires getSysInitInfo() to already return the stored init
			// result.
			if (!this.equals(INIT)) {
				BasicApplication application = BasicApplication
						.getInstance();
				SysInitInfo sysInitInfo = application.getSysInitInfo();
				path = sysInitInfo.getSys_web_service() + urlPath;
				// The three online-payment scripts use the plugins base instead, and each check
				// overwrites the web-service path set just above.
				if(this.equals(ALIPAY)){
					path = sysInitInfo.getSys_plugins() + urlPath;
				}
				if(this.equals(UNIONPAY)){
					path = sysInitInfo.getSys_plugins() + urlPath;
				}
				if(this.equals(WEIXINPAY)){
					path = sysInitInfo.getSys_plugins() + urlPath;
				}
			}
			return path;
		}
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isRootPath() {
		return isRootPath;
	}

}
