// Stand-in for the online ad configuration thread, which can't be had here: when run it tells the
// handler that no new configuration came (what 0), so the banner is built from the stored id.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;

public class MobclickAgentlnterface extends Thread {
	private Handler handler;

	public MobclickAgentlnterface(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(0);
	}
}
