package com.privarix.smarthome.util;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every screen adds itself here, so that a password change can close them all at once; the
 * references are weak, so a destroyed screen is not kept.
 */
public class ActList {

	/**
	 * Backed by a WeakHashMap, so entries drop out once a screen is collected. The set is not
	 * synchronized.
	 */
	public static Set<Activity> acts = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	// 结束列表中的所有activity
	public static void clearActs() {
		for (Activity act : acts) {
			act.finish();
		}
		// Cleared after the loop, because removing inside a for-each would throw
		// ConcurrentModificationException.
		acts.clear();
	}
}
