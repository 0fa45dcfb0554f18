/*
 * Holds no state: the constructor ignores its Context, and upGrade returns at once for any
 * argument, null included.
 */
package com.welvatro.ttdc.basic;

import android.content.Context;

import com.welvatro.ttdc.model.SysInitInfo;

/**
 * Version check of the settings screen. SysInitInfo carries no version data and there is no
 * update server, so there is never a newer version to offer.
 */
public class BasicUpGrade {
	public BasicUpGrade(Context context) {
	}

	/** Does nothing: with no init info, or none naming a newer version, there is nothing to do. */
	public void upGrade(SysInitInfo sysInitInfo) {
	}
}
