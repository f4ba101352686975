/*
 * Shows a settings screen with four parts. A toggle button flips a quick-start flag stored through
 * SharePreferenceUtil under the name "setting". A back button closes the screen, a row opens a
 * fixed web address, and a text view shows the package version name. The toggle's image is drawn
 * from the stored flag on creation and redrawn on each click just before the flag is written back,
 * so picture and stored value change together. Resume and pause are reported to MobclickAgent.
 */
package com.weltetra.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class SetActivity extends Activity {
	
	private RelativeLayout a2048Btn;
	private Button backBtn;
	private Button setBtn;
	private SharePreferenceUtil util;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*恢复状态*/
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		
		backBtn = (Button)findViewById(R.id.backt);
		setBtn = (Button)findViewById(R.id.sett);
		a2048Btn = (RelativeLayout)findViewById(R.id.a2048btn);
		
		// The toggle's starting image comes from the flag stored in the "setting" preferences, so
		// reopening the screen shows the last saved choice.
		util = new SharePreferenceUtil(this,"setting");
		if(util.getQuickStart())
			setBtn.setBackgroundResource(R.drawable.ic_togglebtn_yes);
		else
			setBtn.setBackgroundResource(R.drawable.ic_togglebtn_no);
		context = this;
		
		setBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The flag is read fresh from the store on every click, and the new value is its
				// negation. For example, if true is stored, the click shows the "no" image and the
				// closing toast, then saves false.
				boolean quickStart = util.getQuickStart();
				if(quickStart)
				{
					setBtn.setBackgroundResource(R.drawable.ic_togglebtn_no);
					Toast.makeText(context, "已关闭打开应用自动开启手电筒", Toast.LENGTH_SHORT).show();						
				}
				else
				{
					setBtn.setBackgroundResource(R.drawable.ic_togglebtn_yes);
					Toast.makeText(context, "已开启打开应用自动开启手电筒", Toast.LENGTH_SHORT).show();						
				}
				util.setQuickStart(!quickStart);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
	
		a2048Btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// This is an implicit VIEW intent with a fixed address, so the system picks
				// whichever installed app handles it.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://p.gdown.baidu.com/988ecb8e5622e49305a91908e3c59aff6e4934efa0969f3b17779eb9cb29485fbc40c9ea8f473cf7a77705a9387deb47af9377f1c7e3cacb9fe3218c9c7c89402b98d00d024cc156e88f84dcf0c34d4804c41a2a408c15c7cbbcef042e1c789ef592cc5d0da9759e4641c3db43198785e725cf07e8a42e903b38fe8fbcbc5953540b669ba4b09381088ae1733428e3a891c4386394736fb954876c8eecbb70f4e9fe52e17dd49e08c1250aa4f4faf9711bdc27ab00131f650b54ecb0862bf5fb558c78094ba6b50b48c953a7fa94e0f92550ab324275ee9ef0847fdc47dec5fe42a78c26ce298b93ce14dc6f3c492d485241188279336373");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		
		TextView ver = (TextView)findViewById(R.id.version);
		String version = getVersion();
		ver.setText(version);
	}
	
	/**
	 * Builds a label such as "Version: 1.0" from the package's versionName. Any exception during
	 * the lookup is logged and turns into "Version: error" instead of propagating to onCreate.
	 */
	public String getVersion() {
	    try {
	        PackageManager manager =this.getPackageManager();
	        PackageInfo info =manager.getPackageInfo(this.getPackageName(),0);
	        String version = info.versionName;
	        return "Version: " + version;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "Version: error";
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
	
}
