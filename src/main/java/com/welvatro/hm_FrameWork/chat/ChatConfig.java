package com.welvatro.hm_FrameWork.chat;

/**
 * 聊天设置：登录后由 SidarActivity.initChat 填写，HemaChat.init 读取
 */
public class ChatConfig {
	/** 聊天服务器地址，同时用作 XMPP 域名（用户 id@SERVER_IP） */
	public static String SERVER_IP;
	/** 聊天服务器端口 */
	public static int SERVER_PORT;
	/** 登录账号：用户 id */
	public static String LOGIN_CID;
	/** 登录密码：登录验证码 */
	public static String LOGIN_PWD;
	/** 新消息提示音（raw 资源 id，0 表示不播放） */
	public static int noticeringid;
}
