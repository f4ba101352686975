// Stand-in for the Baidu ad banner, which is not rebuilt here: a plain placeholder that shows the
// ad place id and fetches nothing.
package com.baidu.mobads;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {
	private static final String TAG = "AdView";

	public AdView(Context context, String adPlaceId) {
		super(context);
		setText("AD " + adPlaceId);
	}

	public static void setAppSid(Context context, String appSid) {
		Log.i(TAG, "app sid: " + appSid);
	}

	public static void setAppSec(Context context, String appSec) {
		Log.i(TAG, "app sec: " + appSec);
	}
}
