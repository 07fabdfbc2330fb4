/*
 * Keeps three static lists of screens in the order they were added, fed by BaseActivity's
 * lifecycle callbacks. exitApp finishes every live screen, and the two lookups scan the live list
 * from its end so the most recently added match is returned.
 */
package com.ixvemex.model;

import android.app.Activity;

import com.ixvemex.activity.APListActivity;
import com.ixvemex.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Live (created, not destroyed), visible (started) and foreground (resumed) screens, kept by
 * BaseActivity.
 */
public class ActivityManagerModel {
	/**
	 * Plain ArrayLists: remove drops only the first equal entry and does nothing if the screen is
	 * absent.
	 */
	private static List<Activity> liveActivitys = new ArrayList<Activity>();
	private static List<Activity> visibleActivitys = new ArrayList<Activity>();
	private static List<Activity> foregroundActivitys = new ArrayList<Activity>();

	public static void addLiveActivity(Activity activity) {
		liveActivitys.add(activity);
	}

	public static void removeLiveActivity(Activity activity) {
		liveActivitys.remove(activity);
	}

	public static void addVisibleActivity(Activity activity) {
		visibleActivitys.add(activity);
	}

	public static void removeVisibleActivity(Activity activity) {
		visibleActivitys.remove(activity);
	}

	public static void addForegroundActivity(Activity activity) {
		foregroundActivitys.add(activity);
	}

	public static void removeForegroundActivity(Activity activity) {
		foregroundActivitys.remove(activity);
	}

	//关闭所有界面
	public static void exitApp() {
		// Looping over a copy keeps any removal from liveActivitys while screens finish from
		// disturbing the iteration.
		for (Activity activity : new ArrayList<Activity>(liveActivitys)) {
			activity.finish();
		}
	}

	/**
	 * The newest live MainActivity, or null.
	 */
	public static MainActivity getMianac_local() {
		// Example: with live screens [MainActivity A, APListActivity, MainActivity B] this returns
		// B.
		for (int i = liveActivitys.size() - 1; i >= 0; i--) {
			if (liveActivitys.get(i) instanceof MainActivity) {
				return (MainActivity) liveActivitys.get(i);
			}
		}
		return null;
	}

	/**
	 * The newest live APListActivity, or null.
	 */
	public static APListActivity getaplistact() {
		for (int i = liveActivitys.size() - 1; i >= 0; i--) {
			if (liveActivitys.get(i) instanceof APListActivity) {
				return (APListActivity) liveActivitys.get(i);
			}
		}
		return null;
	}

}
