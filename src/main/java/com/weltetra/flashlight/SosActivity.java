/*
 * Runs an SOS signal at full screen brightness. A background thread repeats three 500 ms on/off
 * flashes, three 800 ms ones and three 300 ms ones, with pauses between the groups. Each step
 * switches the torch through MainActivity's static openLight/closeLight and posts a message that
 * flips the screen background between white and black. The camera and the torch state at entry are
 * read from MainActivity's static fields, and a 1x1 transparent SurfaceView carries the camera
 * preview. The close icon, the back key and onDestroy each set the thread's stop flag, which the
 * thread checks only after a sleep.
 */
package com.weltetra.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class SosActivity extends Activity
implements View.OnClickListener,SurfaceHolder.Callback
{

	final int CODE=3;
	private LinearLayout sosLayout;//闪动背景
	private SosThread sosThread;
	/**
	 * Counts flip messages, and its parity picks the colour: even gives white, odd gives black.
	 * Starting from 0, the first step, which is an on step, paints white, so the white screen
	 * follows the lit torch.
	 */
	private int switchCount=0;
	private SurfaceHolder holder;
	private Camera camera=null;
	/**
	 * Holds whether the torch was on when this screen opened, copied once in onCreate. The
	 * thread's break tests and its final relight depend on it.
	 */
	private boolean COpen;//判断系统闪光灯显示情况

	/**
	 * The handler is created while the activity is constructed, so it runs on the main thread. The
	 * SOS thread therefore posts what = 1 messages here instead of touching views itself.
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
					//设置背景颜色
					Resources res = SosActivity.this.getResources();
					if(switchCount % 2==0)
					{
						Drawable drawable = res.getDrawable(R.drawable.white);
						sosLayout.setBackgroundDrawable(drawable);
					}
					else
					{
						Drawable drawable = res.getDrawable(R.drawable.black);
						sosLayout.setBackgroundDrawable(drawable);
					}
					switchCount++;
					break;
				}
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_activity);

		sosLayout = (LinearLayout)findViewById(R.id.sosLayout);

		// 设置windows的Brightness亮度,设置为屏幕高亮
		Window window = getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// A value of 1.0f asks for full brightness for this window only, while it is shown.
		windowParams.screenBrightness = 1.0f;
		window.setAttributes(windowParams);

		ImageView sosClose = (ImageView)findViewById(R.id.sos_close);
		sosClose.setOnClickListener(this);

		//开启预览
		SurfaceView surfaceView = (SurfaceView)findViewById(R.id.sfPreview);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		// Shrinks the preview surface to one pixel and makes it transparent, so the preview
		// attached in surfaceChanged stays out of sight over the flashing background.
		lp.width = 1;
		lp.height = 1;
		surfaceView.setLayoutParams(lp);
		surfaceView.setZOrderOnTop(true);
		surfaceView.setBackgroundColor(PixelFormat.TRANSPARENT);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);

		// Reuses the camera MainActivity already holds instead of opening another one. Preview
		// starts here and starts again in surfaceChanged.
		camera = MainActivity.camera;
		camera.startPreview();
		
		COpen = MainActivity.COpen;

		sosThread = new SosThread();
		sosThread.start();
	}
	

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 旋转或被系统销毁时也停止闪烁线程
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only raises the flag. The thread stops after finishing its current sleep.
		sosThread.Stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isHandled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			isHandled = true;
			sosThread.Stop();
			finish();
		}
		else
		{
			isHandled = super.onKeyDown(keyCode, event);
		}

		return isHandled;
	}

//开灯方法
	private void openLight()
	{
		// Queues the colour flip for the main thread, then switches the torch directly on the
		// calling SOS thread.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);	
		MainActivity.openLight();
	}

	private void closeLight()
	{
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
		MainActivity.closeLight();
	}

//点击事件
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.sos_close:
			{
				sosThread.Stop();
				finish();
			}
		}
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data); 
	}
	
	
	
//按SOS节奏闪烁的线程
	class SosThread extends Thread
	{
		private boolean isCancelTimer = false;
		
		public void Stop()
		{
			isCancelTimer = true;
		}
		
		@Override
		public void run()
		{
			// One pass plays the whole pattern: 3 x (500 + 500) = 3000 ms, a 700 ms pause, 3 x
			// (800 + 800) = 4800 ms, a 200 ms pause, 3 x (300 + 300) = 1800 ms and a 700 ms pause,
			// 11200 ms in all.
			while(!isCancelTimer)
			{
				try
				{
					//short flash
					for(int i=0;i<3;i++)
					{
						openLight();
						sleep(500);
						// Which break fires depends on the state at entry. If the torch was on,
						// the loop stops after an on step; if it was off, it stops after an off
						// step. For example, with COpen false and a stop during the on sleep,
						// closeLight still runs, then the loop breaks after the off sleep.
						if(isCancelTimer&&COpen)
							break;
						closeLight();
						sleep(500);
						if(isCancelTimer&&!COpen)
							break;
					}
				
				
					// An inner break only leaves its for loop, so the flag is checked again here
					// to skip the remaining groups.
					if(isCancelTimer)
						break;
						sleep(700);
						//long flash
						for(int i=0;i<3;i++)
						{
							openLight();
							sleep(800);
							if(isCancelTimer&&COpen)
								break;
							closeLight();
							sleep(800);
							if(isCancelTimer&&!COpen)
								break;
						}
	
						if(isCancelTimer)
							break;
							sleep(200);
							//short flash
							for(int i=0;i<3;i++)
							{
								openLight();
								sleep(300);
								if(isCancelTimer&&COpen)
									break;
								closeLight();
								sleep(300);
								if(isCancelTimer&&!COpen)
									break;
							}
	
							if(isCancelTimer)
								break;
								sleep(700);
				}
				catch(InterruptedException e)
				{
					// An interrupt only abandons the rest of this pass, and the while loop starts
					// the pattern again unless the flag is set.
					e.printStackTrace();
				}
			}
			// A stop between groups or after a group's last off step leaves the torch off; relight it
			// when it was on at entry.
			if(COpen&&!MainActivity.COpen)
				openLight();
		}
	}

//实现SurfaceHolder.Callback接口的surfaceChanged
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		// Runs once the surface has a size. It binds the shared camera's preview to the 1x1
		// surface and restarts preview, and an IOException is only logged.
		try{
			//将预览显示设置到该holder上
			camera.setPreviewDisplay(holder);
			//摄像头画面显示在Surface上
			camera.startPreview();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

//实现SurfaceHolder.Callback接口的surfaceCreated
	public void surfaceCreated(SurfaceHolder holder){}

//实现SurfaceHolder.Callback的接口surfaceDestroyed
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
