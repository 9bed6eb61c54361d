package com.privarix.smarthome.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen adds itself here, so that a password change can close them all at once.
 */
public class ActList {

	public static List<Activity> acts = new ArrayList<Activity>();

	// 结束列表中的所有activity
	public static void clearActs() {
		for (Activity act : acts) {
			act.finish();
		}
		acts.clear();
	}
}
