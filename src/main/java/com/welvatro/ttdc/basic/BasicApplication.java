/*
 * Process-wide holder reached through getInstance, which is assigned in onCreate and returns null
 * before that. The user is loaded lazily from UserDBHelper on the first getUser and then kept in
 * memory, and setUser writes through to the database. sysInitInfo lives only in memory;
 * StartActivity fills it after INIT.
 */
package com.welvatro.ttdc.basic;

import android.app.Application;

import com.welvatro.ttdc.db.UserDBHelper;
import com.welvatro.ttdc.model.SysInitInfo;
import com.welvatro.ttdc.model.User;

/**
 * The application: holds the logged-in user (also stored in UserDBHelper, so it survives a
 * restart) and the INIT settings.
 */
public class BasicApplication extends Application {
	private static BasicApplication application;
	private User user;
	// true once the stored user has been read back or replaced by setUser
	private boolean userLoaded;
	private SysInitInfo sysInitInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	public static BasicApplication getInstance() {
		return application;
	}

	/**
	 * The logged-in user, null when logged out. After a restart it is read back from the database
	 * on the first call.
	 */
	public User getUser() {
		// The guard tests userLoaded, not user == null, so a logged-out null is not read from the
		// database again on every call.
		if (!userLoaded) {
			user = new UserDBHelper(this).select();
			userLoaded = true;
		}
		return user;
	}

	/**
	 * Keeps the user and stores it; null logs out and deletes the stored user.
	 */
	public void setUser(User user) {
		this.user = user;
		userLoaded = true;
		// A new helper is made on each call; each of its methods closes the database before
		// returning.
		UserDBHelper helper = new UserDBHelper(this);
		if (user == null)
			helper.clear();
		else
			helper.insertOrUpdate(user);
	}

	public SysInitInfo getSysInitInfo() {
		return sysInitInfo;
	}

	public void setSysInitInfo(SysInitInfo sysInitInfo) {
		this.sysInitInfo = sysInitInfo;
	}
}
