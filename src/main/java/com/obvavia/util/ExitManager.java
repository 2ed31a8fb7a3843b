package com.obvavia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the support centre's screens so that exit() closes them all.
 */
public class ExitManager {

	private static ExitManager instance = null;

	private List<Activity> activities = new ArrayList<Activity>();

	public static ExitManager getInstance() {
		if (instance == null)
			instance = new ExitManager();
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
