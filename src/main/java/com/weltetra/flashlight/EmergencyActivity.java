package com.weltetra.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * Warning-light screen. The two lamps swap every 500 ms, one lit while the other is dark, until the
 * close button or the back key stops them.
 */
public class EmergencyActivity extends Activity implements View.OnClickListener
{
	/**
	 * Half a cycle in ms: each lamp is lit 500 ms and dark 500 ms, so it makes one full cycle per
	 * second.
	 */
	final int INTERVAL=500;
	private ImageView warning1;//警示灯1
	private ImageView warning2;//警示灯2
	private int switchCount=0;

	/**
	 * Each message swaps the lamps and sends the next one after INTERVAL: an even count lights the
	 * first lamp and an odd count the second. The layout starts with the first lamp lit.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
				{
					// The first message makes the count 1, which is odd, so the first swap lights
					// the second lamp.
					switchCount++;
					if(switchCount % 2==0)
					{
						warning1.setImageResource(R.drawable.w_warning_light_on);
						warning2.setImageResource(R.drawable.w_warning_light_off);
					}
					else
					{
						warning1.setImageResource(R.drawable.w_warning_light_off);
						warning2.setImageResource(R.drawable.w_warning_light_on);
					}
					// The message reschedules itself, so the chain runs until something calls
					// removeMessages(1).
					sendEmptyMessageDelayed(1, INTERVAL);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_activity);

		// 设置windows的Brightness亮度,设置为屏幕高亮
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = 1.0f;
		window.setAttributes(lp);

		ImageView warningClose = (ImageView)findViewById(R.id.warning_close);
		warningClose.setOnClickListener(this);
		warning1 = (ImageView)findViewById(R.id.w_warning1);
		warning2 = (ImageView)findViewById(R.id.w_warning2);

		// The first swap waits one interval, so the first lamp stays lit for the first 500 ms.
		handler.sendEmptyMessageDelayed(1, INTERVAL);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The back key stops the flashing before finishing, so no more swaps are made.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			handler.removeMessages(1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

//点击事件
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.warning_close:
			{
				// Without this, finish() would leave the pending message, and the lamps would keep
				// swapping after the screen closes.
				handler.removeMessages(1);
				finish();
			}
		}
	}
}
