package com.weltetra.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the SharedPreferences file of the given name: the quick-start flag
 * (on unless turned off) and the stored ad configuration.
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getQuickStart() {
		// The getter and setter must use the same key, spelled as written, or saved settings are
		// lost.
		return sp.getBoolean("qickStart", true);
	}

	public void setQuickStart(boolean quickStart) {
		// commit() writes before returning, so a read right after sees the new value.
		sp.edit().putBoolean("qickStart", quickStart).commit();
	}

	public String getAdId(String defValue) {
		return sp.getString("adId", defValue);
	}

	public void setAdId(String adId) {
		sp.edit().putString("adId", adId).commit();
	}
}
