/*
 * Shows a full-window color panel: each color image button replaces the layout's background with
 * its matching drawable, and the close button ends the activity. onCreate wires every button to
 * the single onClick switch and raises this window's brightness to the maximum. onResume and
 * onPause report the session to the analytics agent.
 */
package com.weltetra.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

public class ColorActivity extends Activity implements View.OnClickListener{
	final Intent intent = getIntent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_activity);
		// Every button shares this activity as its listener, so onClick tells them apart by view
		// ID.
		ImageView colorCloseBtn = (ImageView)findViewById(R.id.color_close);
		colorCloseBtn.setOnClickListener(this);
		
		ImageView darkRedBtn = (ImageView)findViewById(R.id.dark_red);
		darkRedBtn.setOnClickListener(this);
		ImageView yellowBtn = (ImageView)findViewById(R.id.yellow);
		yellowBtn.setOnClickListener(this);
		ImageView orangeBtn = (ImageView)findViewById(R.id.orange);
		orangeBtn.setOnClickListener(this);
		ImageView blueBtn = (ImageView)findViewById(R.id.blue);
		blueBtn.setOnClickListener(this);
		ImageView greenBtn = (ImageView)findViewById(R.id.green);
		greenBtn.setOnClickListener(this);
		
		ImageView lavenderBtn = (ImageView)findViewById(R.id.lavender);
		lavenderBtn.setOnClickListener(this);
		ImageView darkorchidBtn = (ImageView)findViewById(R.id.darkorchid);
		darkorchidBtn.setOnClickListener(this);
		
		// 1.0f is the top of the screenBrightness range. It overrides the system setting only
		// while this window is shown.
		Window window = getWindow();  
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.screenBrightness = 1.0f;	
		window.setAttributes(lp);
	}
	@Override
	public void onClick(View v) {
		Resources res = getResources();
		// The layout is looked up on each click rather than cached.
		RelativeLayout colorRelativeLayout = (RelativeLayout)findViewById(R.id.colorRelativeLayout);
		Drawable drawable;
		// Any ID without a case falls to default and changes nothing.
		switch(v.getId()){
		case R.id.color_close:
			finish();
			break;
		case R.id.lavender:
			drawable = res.getDrawable(R.drawable.lavender);
			// This replaces the whole background, so the last tapped color stays until another is
			// chosen or the activity closes.
			colorRelativeLayout.setBackgroundDrawable(drawable);
			break;
		case R.id.darkorchid:
			drawable = res.getDrawable(R.drawable.darkorchid);
			colorRelativeLayout.setBackgroundDrawable(drawable);
			break;
		case R.id.dark_red:
			drawable = res.getDrawable(R.drawable.dark_red);
			colorRelativeLayout.setBackgroundDrawable(drawable);
			break;
		case R.id.yellow:
			drawable = res.getDrawable(R.drawable.yellow);
			colorRelativeLayout.setBackgroundDrawable(drawable);
			break;
		case R.id.orange:
			drawable = res.getDrawable(R.drawable.orange);
			colorRelativeLayout.setBackgroundDrawable(drawable);
			break;
		case R.id.blue:
			drawable = res.getDrawable(R.drawable.blue);
			colorRelativeLayout.setBackgroundDrawable(drawable);
			break;
		case R.id.green:
			drawable = res.getDrawable(R.drawable.green);
			colorRelativeLayout.setBackgroundDrawable(drawable);
			break;
		default:
			break;
		}
	}
	/**
	 * Paired with onPause so the analytics agent can measure time spent on this screen.
	 */
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
