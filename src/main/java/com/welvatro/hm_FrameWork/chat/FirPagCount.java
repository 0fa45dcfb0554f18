/*
 * Plain holder for one chat record row; ChatReceiver builds one for each incoming message, and the
 * lowercase getters expose the display fields. The fields are package-private, so code in the chat
 * package can read id, msgid, loginid and the JIDs directly. There are no setters.
 */
package com.welvatro.hm_FrameWork.chat;

/**
 * 本地聊天记录的一行。会话表中每个聊天对象一行（最后一条消息 + 未读条数）；消息表中每条消息一行（count 为 null）。
 * dxclientid、dxclientname、dxclientavatar 总是聊天对象（对方）的。
 */
public class FirPagCount {
	String id; // 行号
	String count; // 未读条数
	String content; // 消息内容
	String dxclientid; // 对方 id
	String dxclientname; // 对方昵称
	String dxclientavatar; // 对方头像
	String dxpacktype; // 1 文字，2 图片，3 语音，4 视频
	String time; // yyyy-MM-dd HH:mm:ss
	String issend; // "1" 我发出的，"0" 收到的
	String msgid; // 消息包 id
	String loginid; // 本机登录的用户 id
	String fromjid; // 发送方 JID
	String tojid; // 接收方 JID

	/**
	 * Arguments follow the field order; pass null for id and count when building a message-table
	 * row, as ChatReceiver does.
	 */
	public FirPagCount(String id, String count, String content,
			String dxclientid, String dxclientname, String dxclientavatar,
			String dxpacktype, String time, String issend, String msgid,
			String loginid, String fromjid, String tojid) {
		this.id = id;
		this.count = count;
		this.content = content;
		this.dxclientid = dxclientid;
		this.dxclientname = dxclientname;
		this.dxclientavatar = dxclientavatar;
		this.dxpacktype = dxpacktype;
		this.time = time;
		this.issend = issend;
		this.msgid = msgid;
		this.loginid = loginid;
		this.fromjid = fromjid;
		this.tojid = tojid;
	}

	public String getcount() {
		return count;
	}

	public String getcontent() {
		return content;
	}

	public String getdxclientid() {
		return dxclientid;
	}

	public String getdxclientname() {
		return dxclientname;
	}

	public String getdxclientavatar() {
		return dxclientavatar;
	}

	public String getdxpacktype() {
		return dxpacktype;
	}

	public String gettime() {
		return time;
	}

	/**
	 * "0" for received messages, as ChatReceiver sets it; compare it as a string.
	 */
	public String getissend() {
		return issend;
	}
}
