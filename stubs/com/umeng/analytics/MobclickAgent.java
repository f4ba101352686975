// Stand-in for the Umeng analytics agent, which is not rebuilt here: it notes the page shown and
// logs how long it stayed when left, and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> shown = new HashMap<String, Long>();

	public static void onResume(Context context) {
		String page = context.getClass().getSimpleName();
		shown.put(page, SystemClock.elapsedRealtime());
		Log.i(TAG, "page shown: " + page);
	}

	public static void onPause(Context context) {
		String page = context.getClass().getSimpleName();
		Long since = shown.remove(page);
		long stayed = since == null ? 0 : SystemClock.elapsedRealtime() - since;
		Log.i(TAG, "page left: " + page + " after " + stayed + " ms");
	}
}
