/*
 * Compile-time switches and constants for logging, analytics, the UnionPay mode, the WeChat app
 * id, the backend root URL and image limits.
 */
package com.welvatro.ttdc.appconfig;

/**
 * basic内容配置文件
 */
public class BasicConfig {
	public static final boolean DEBUG = true; // 是否打印日志

	public static final boolean UMENG_ENABLE = false; // 是否统计友盟

	public static final String UNIONPAY_TESTMODE = "01"; // 银联测试模式00/正式模式01

	public static final String APPID_WEIXIN = "YOUR_WEIXIN_APPID"; // 微信应用的APPID

	/**
	 * This is read once when the class loads, and the JVM property ttdc.sys_root replaces the
	 * default. Relative endpoint paths are appended directly, so the value must end with a slash.
	 */
	public static final String SYS_ROOT = System.getProperty("ttdc.sys_root", "http://203.0.113.1/"); // 后台服务接口根路径

	public static final int IMAGE_WIDTH = 640; // 图片最大宽度
	public static final int IMAGE_HEIGHT = 3000; // 图片最大高度
	public static final int IMAGE_QUALITY = 100; // 图片的压缩比例
}
