/*
 * Runs the flashlight screen. onCreate opens the camera and caches its parameters in static
 * fields, and the static openLight and closeLight switch the flash between torch and off. Both are
 * called from the switch button and from the delayed quick-start tasks. A 1x1 surface receives the
 * camera preview once it gets a size, and a battery receiver updates the percentage label. Other
 * buttons start the SOS, color, emergency and settings screens, a background thread delivers ad
 * settings through myHandler, and a double back press releases the camera and kills the process.
 */
package com.weltetra.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentlnterface;

import java.io.IOException;

public class MainActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Shared request code for every child screen; onActivityResult only forwards to super, so
	 * results are not used.
	 */
	final int CODE = 1;
	final String TAG = "MainActivity";

	private Context context;
	/**
	 * Static so openLight and closeLight can reach it without an instance. It is null until
	 * onCreate opens it and again after onDestroy or Myback releases it.
	 */
	static public Camera camera = null;
	/**
	 * Set true after openLight and false after closeLight. It stays unchanged when the camera is
	 * null or hasClose is set.
	 */
	public static boolean COpen = false;
	private static Camera.Parameters parameters = null;
	private ImageButton ibSwitchBtn;
	private SurfaceHolder holder;

	private SharePreferenceUtil util;

	public static boolean kaiguan = true;	// 手电筒开关标志

	private TextView battery; 		// 手电筒的电量显示，以百分比显示
	private BatteryReceiver batteryReceiver;
	/**
	 * Set only by Myback. Once true, openLight and closeLight do nothing, so they never touch the
	 * released camera.
	 */
	private static boolean hasClose = false;
	private int back = 0;			// 判断是否为双击退出应用程序

	private boolean hasOpen = false;		// 是否打开过手电筒，用于防止重复打开
	private boolean cameraOpenError = false;	// 判断是否获取camera出错
	private LinearLayout layout;
	private AdView adView;
	/**
	 * Uses context and layout, so it must not run before onCreate assigns both.
	 */
	public void initAdView(String tid,String aid){
		AdView.setAppSid(context, tid);
		AdView.setAppSec(context, tid);
		adView = new AdView(this, aid);
		layout.addView(adView);
	}

	Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			// Messages 2 and 3 save the string in msg.obj as the ad setting. Message 3 only saves
			// it; message 2 saves it and then builds the ad view below.
			switch(msg.what){
			case 2:
			case 3:
				util.setAdId((String)msg.obj);
				break;
			}

			// Message 0 builds the ad from whatever setting was saved earlier, or else from the
			// default string. For example, "abcdefgh12345678&xyz" gives webid "xyz", and its last
			// eight characters "12345678" become tid "56781234". A string without '&' adds no ad,
			// and the part before '&' needs at least eight characters or substring throws.
			if(msg.what == 0 || msg.what == 2){
				// 广告配置格式为 "<应用ID>&<广告位ID>"，应用ID取末8位并交换前后两半
				String aid = util.getAdId("ca-app-pub-0000000000000000&0000000");
				int index = aid.indexOf('&');
				if(index>=0){
					String webid = aid.substring(aid.indexOf('&')+1);
					aid = aid.substring(0,index);
					String tid = aid.substring(aid.length()-8);
					tid = tid.substring(4) + tid.substring(0, 4);
					Log.e("adid",tid + " " + webid);
					initAdView(tid,webid);
				}
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main_activity);
		initLayout();
		processIbSwitch();
		processIbSos();
		processIbColor();
		processIbEmergency();

		util = new SharePreferenceUtil(this, "setting");

		// 手电筒开关
		ibSwitchBtn = (ImageButton) findViewById(R.id.ib_switch);
		// Mybutton decides what to do from kaiguan, so kaiguan must match the image set on the
		// next line.
		ibSwitchBtn.setOnClickListener(new Mybutton());
		ibSwitchBtn.setBackgroundResource(R.drawable.bk_switch_off);
		kaiguan = false;	// 与按钮的关闭图片一致

		// Because the camera is opened here, a camera already held by another app fails at once.
		// The flag then makes onWindowFocusChanged finish instead of starting quick start.
		try {
			camera = Camera.open(); // 在onCreate()中尝试开启摄像头,用以检验手机是否已起用该权限
			parameters = camera.getParameters();
			camera.startPreview();
		} catch (Exception e) {
			showDialog();
			cameraOpenError = true;
		}
		
		SurfaceView cameraSurface = (SurfaceView) findViewById(R.id.sfPreview);
		ViewGroup.LayoutParams lp = cameraSurface.getLayoutParams();
		// A 1x1, top-ordered, transparent surface gives the camera a preview target without
		// covering the screen. surfaceChanged attaches it once the surface has a size.
		lp.width = 1;
		lp.height = 1;
		cameraSurface.setLayoutParams(lp);
		cameraSurface.setZOrderOnTop(true);
		cameraSurface.setBackgroundColor(PixelFormat.TRANSPARENT);
		holder = cameraSurface.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		
		// layout and context must be set before the thread starts, because myHandler's messages
		// lead to initAdView, which uses both.
		layout = (LinearLayout)findViewById(R.id.ads);
		context = this;
		MobclickAgentlnterface thread = new MobclickAgentlnterface(this,myHandler);
		thread.start();
	}

	// 展示摄像头被占用的Dialog
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("摄像头被其他应用占用，请先关闭照相机或者其他手电筒应用!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver in initLayout. camera is already null if Myback released it,
		// so the check skips a second release.
		unregisterReceiver(batteryReceiver);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back is reset only on the second press. The first press shows a hint, and the next back
		// press exits however much later it comes.
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键
			back++;
			switch (back) {
			case 1:
				Toast.makeText(this, getString(R.string.again_exit),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				back = 0;
				Myback();
				break;
			}
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	/**
	 * hasClose is set before the release so the static light methods stop touching the camera. The
	 * method then ends this activity and kills the whole process.
	 */
	public void Myback() {
		hasClose = true;
		camera.stopPreview();
		camera.release();
		camera = null;
		finish();
		android.os.Process
				.killProcess(android.os.Process.myPid());
	}

	/**
	 * Both light methods reuse the parameters cached in onCreate and change only the flash mode
	 * before writing them back.
	 */
	public static void closeLight() {
		if (camera != null && !hasClose) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			COpen = false;
		}
	}

	public static void openLight() {
		if (camera != null && !hasClose) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			COpen = true;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// An open error ends the screen when focus arrives. Otherwise quick start, if enabled,
		// runs once, because hasOpen is never reset. The tasks wait 300 ms and 600 ms, so the
		// button shows on before the torch lights.
		if (cameraOpenError) {
			finish();
		} else if (hasOpen == false && !cameraOpenError && util.getQuickStart()) {
			// 进入即开启手电，分别延迟更新按钮和开灯
			OpenLightTask lightTask = new OpenLightTask();
			lightTask.execute();
			
			OpenLightTaskT lightTaskT = new OpenLightTaskT();
			lightTaskT.execute();
			
			hasOpen = true;
		}
	}

	class Mybutton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// kaiguan is static and also set by OpenLightTaskT, so the first tap after quick start
			// turns the light off.
			if (kaiguan == false) {
				ibSwitchBtn.setBackgroundResource(R.drawable.bk_switch_on);
				openLight();
				kaiguan = true;

			} else {
				ibSwitchBtn.setBackgroundResource(R.drawable.bk_switch_off);
				closeLight();
				kaiguan = false;
			}
		}
	}

	// 电量变化时更新电量显示
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Computes level over scale as a whole-number percentage: level 45 with scale 50
				// gives 4500 / 50 = 90%. Missing extras default to 0 and 100, which shows 0%.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				battery.setText(level * 100 / scale + "%");
			}
		}
	};

	private void initLayout() {
		// 获取当前屏幕的宽和高
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		battery = (TextView) findViewById(R.id.batteryleft);

		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
		// the label fills without waiting for a change.
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);
		
		// 设置按钮
		int sWidth = screenWidth / 22;
		RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(
				sWidth, sWidth);
		layoutParam2.rightMargin = (int) (screenWidth * 0.09f);
		layoutParam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParam2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParam2.topMargin = (int) (screenHeight * 0.282f);
		Button set = (Button) findViewById(R.id.set);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SetActivity.class);
				MainActivity.this.startActivityForResult(intent, CODE);
			}
		});
	}
	
	// 输出手电筒开关日志
	private void processIbSwitch() {		
		Log.i(TAG, "手电筒开关");		
	}
	
	// 处理手电筒上的SOS onClick事件
	private void processIbSos() {
		// Each feature button starts its screen with the same request code and leaves the torch
		// state as it is.
		ImageButton ibSosBtn = (ImageButton) findViewById(R.id.ib_sos);
		ibSosBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SosActivity.class);
				MainActivity.this.startActivityForResult(intent, CODE);
			}
		});
	}
	
	// 处理手电筒上的color onClick事件
	private void processIbColor() {
		ImageButton ibColorBtn = (ImageButton) findViewById(R.id.ib_color);
		ibColorBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ColorActivity.class);
				MainActivity.this.startActivityForResult(intent, CODE);
			}
		});
	}
	
	// 处理手电筒上的emergency onClick事件
	private void processIbEmergency() {
		ImageButton ibEmergencyBtn = (ImageButton) findViewById(R.id.ib_emergency);
		ibEmergencyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, EmergencyActivity.class);
				MainActivity.this.startActivityForResult(intent, CODE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.e("change","sss");
		if (camera == null) return;	// 摄像头打开失败时已显示Dialog，无预览可设置
		try {
			// Attaches the 1x1 surface as the preview target and restarts the preview on every
			// size or format change. An IOException is only logged.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Only updates the switch image after 300 ms. onPostExecute runs on the UI thread, which view
	 * updates require.
	 */
	class OpenLightTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			ibSwitchBtn.setBackgroundResource(R.drawable.bk_switch_on);
		}
	}
	
	/**
	 * After 600 ms it sets kaiguan to match the image and turns on the torch. openLight does
	 * nothing if the camera is null or already released.
	 */
	class OpenLightTaskT extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {	
			kaiguan = true;
			openLight();
		}
	}
}
