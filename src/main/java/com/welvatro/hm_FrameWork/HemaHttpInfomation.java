/*
 * Describes one server endpoint; HemaNetWorker posts each task to getUrlPath exactly as returned.
 */
package com.welvatro.hm_FrameWork;

/**
 * 一个网络接口的描述（编号、地址、说明）
 */
public interface HemaHttpInfomation {

	int getId();

	/**
	 * @return 请求的完整地址
	 */
	String getUrlPath();

	String getDescription();

	boolean isRootPath();
}
