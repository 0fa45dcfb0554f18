// Stand-in for the xtom.frame library: XtomActivityManager, the registry of open activities.
package xtom.frame;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

public class XtomActivityManager {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every registered activity. */
	public static void finishAll() {
		List<Activity> open = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : open)
			if (!activity.isFinishing())
				activity.finish();
	}
}
