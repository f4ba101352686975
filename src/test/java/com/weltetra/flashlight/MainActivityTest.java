/*
 * Drives MainActivity under Robolectric and checks what its static torch fields, camera, views,
 * toasts and logs show after each user step. Every test starts from launch, which resets the
 * static torch fields and waits for the first ad banner, because those statics outlive a test in
 * one sandbox. The settle and waitFor helpers give background threads time to post to the main
 * looper and then run what is queued. The static helpers and BACK are shared with ScreensTest. The
 * last test swaps in a camera shadow whose open throws, to reach the busy-camera dialog.
 */
package com.weltetra.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so that tests can send later lifecycle steps, such as window focus, to the launched
	 * activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * A single key-down back event, reused for every back press in both test classes.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** The torch state is static and outlives a test in the same sandbox; this restores its start values. */
	static void resetTorch() {
		MainActivity.kaiguan = true;
		MainActivity.COpen = false;
		MainActivity.camera = null;
		ReflectionHelpers.setStaticField(MainActivity.class, "hasClose", false);
	}

	/**
	 * Runs before every test, the busy-camera one included, so the torch reset must happen before
	 * the activity is built.
	 */
	@Before
	public void launch() throws InterruptedException {
		resetTorch();
		// Built with the launcher's action and category, as the system starts the app; setup runs
		// the lifecycle through resume.
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
		// The first banner appears only after a later message reaches the main looper, so without
		// this wait tests would race it.
		waitFor(() -> ads().getChildCount() == 1);
	}

	/**
	 * The real sleep gives other threads time to post to the main looper, and idle then runs
	 * everything already queued there.
	 */
	static void settle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most 3 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 150 rounds of 20 ms make the 3 s limit; the loop stops as soon as the condition holds,
		// and the assert below fails the test if it never does.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			settle(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns the drawable resource id the view's background was made from, so tests can compare
	 * it with R.drawable values.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String flashMode() {
		// Reads the shared static camera, so it works only while MainActivity holds one.
		return MainActivity.camera.getParameters().getFlashMode();
	}

	private LinearLayout ads() {
		return (LinearLayout) activity.findViewById(R.id.ads);
	}

	private String lastBanner() {
		// Banners are appended to the ads layout, so the newest is its last child.
		return ((TextView) ads().getChildAt(ads().getChildCount() - 1)).getText().toString();
	}

	@Test
	public void startOpensCameraOnHiddenPreviewAndAddsBanner() {
		assertNotNull(activity.findViewById(R.id.ib_switch));
		assertTrue(((ShadowCamera) shadowOf(MainActivity.camera)).isPreviewing());
		// A 1 by 1 preview surface keeps the camera previewing while the preview stays hidden.
		assertEquals(1, activity.findViewById(R.id.sfPreview).getLayoutParams().width);
		assertEquals(1, activity.findViewById(R.id.sfPreview).getLayoutParams().height);
		// The banner reads "AD " followed by the ad place id, here 0000000, before any
		// configuration message arrives.
		assertEquals("AD 0000000", lastBanner());
	}

	@Test
	public void switchTurnsTorchOnAndOff() {
		View button = activity.findViewById(R.id.ib_switch);
		button.performClick();
		// Each click flips the torch: the button's background, the camera's flash mode and the
		// static COpen flag change together.
		assertEquals(R.drawable.bk_switch_on, background(button));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertTrue(MainActivity.COpen);
		button.performClick();
		assertEquals(R.drawable.bk_switch_off, background(button));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertFalse(MainActivity.COpen);
	}

	@Test
	public void quickStartLightsTorchOnFirstFocus() throws InterruptedException {
		View button = activity.findViewById(R.id.ib_switch);
		// Quick-start is on by default, so window focus alone lights the torch, though not at
		// once, hence the wait.
		controller.windowFocusChanged(true);
		waitFor(() -> MainActivity.COpen);
		assertEquals(R.drawable.bk_switch_on, background(button));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
	}

	@Test
	public void quickStartOffLeavesTorchOffUntilFirstTap() throws InterruptedException {
		// Written to the same "setting" preferences the app reads, before a second activity is
		// built so that it sees the flag.
		new SharePreferenceUtil(activity, "setting").setQuickStart(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		// 1.5 s of real time lets any delayed quick-start work run; the torch must still be off
		// afterwards.
		settle(1500);
		View button = controller.get().findViewById(R.id.ib_switch);
		assertEquals(R.drawable.bk_switch_off, background(button));
		assertFalse(MainActivity.COpen);
		button.performClick();
		assertEquals(R.drawable.bk_switch_on, background(button));
		assertTrue(MainActivity.COpen);
	}

	@Test
	public void batteryShowsPercentage() {
		// A level of 45 on a scale of 50 shows as 90%, so the text is level times 100 over scale,
		// not the raw level.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf(Looper.getMainLooper()).idle();
		TextView battery = (TextView) activity.findViewById(R.id.batteryleft);
		assertEquals("90%", battery.getText().toString());
		// A missing scale counts as 100.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("37%", battery.getText().toString());
	}

	@Test
	public void backTwiceReleasesCameraAndExits() {
		// Kept before pressing back, because the second press sets the static field to null.
		Camera camera = MainActivity.camera;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		// The first press only warns with a toast and leaves the activity open.
		assertEquals(activity.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertNull(MainActivity.camera);
		assertTrue(((ShadowCamera) shadowOf(camera)).isReleased());
		assertTrue(activity.isFinishing());
		// Besides finishing, the second press kills the app's own process, which the shadow
		// records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		int[] buttons = {R.id.set, R.id.ib_sos, R.id.ib_color, R.id.ib_emergency};
		Class<?>[] screens = {SetActivity.class, SosActivity.class, ColorActivity.class, EmergencyActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each round sees only the
			// intent from that click.
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void adConfigStoresIdAndBuildsBanner() {
		// Message 2 carries an app id and an ad place id split at '&'; it stores the string and
		// adds a banner for the part after '&', here 7654321.
		activity.myHandler.obtainMessage(2, "ca-app-pub-1234567812345678&7654321").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// The new banner is added beside the first one, not in its place.
		assertEquals(2, ads().getChildCount());
		assertEquals("AD 7654321", lastBanner());
		// The app id's last 8 characters, halves swapped.
		assertEquals("app sid: 56781234", ShadowLog.getLogsForTag("AdView").get(2).msg);

		// Message 3 takes the same form but only stores it: the count stays at 2 until message 0
		// builds a banner from the stored id, 42.
		activity.myHandler.obtainMessage(3, "abcdefgh12345678&42").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ads().getChildCount());
		activity.myHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AD 42", lastBanner());

		// With no '&' the whole string is still stored as the ad id, and a third banner is still
		// added.
		activity.myHandler.obtainMessage(2, "no-delimiter").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ads().getChildCount());
		assertEquals("no-delimiter", new SharePreferenceUtil(activity, "setting").getAdId(null));
	}

	@Test
	public void everyScreenReportsShownAndLeft() throws InterruptedException {
		// Each screen's onResume and onPause call the analytics agent, which logs "page shown" and
		// "page left ... after N ms" under the MobclickAgent tag.
		Class<?>[] screens = {MainActivity.class, SetActivity.class, SosActivity.class, ColorActivity.class, EmergencyActivity.class};
		for (Class<?> screen : screens) {
			ActivityController<? extends android.app.Activity> c =
					Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup().pause();
			// Back stops what a screen keeps running, such as the lamp handler or the SOS thread.
			c.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
			if (c.get() instanceof SosActivity) {
				// The SOS thread is joined so that it can't run on into later tests.
				ScreensTest.join((SosActivity) c.get());
			}
		}
		String logs = ShadowLog.getLogsForTag("MobclickAgent").toString();
		for (Class<?> screen : screens) {
			assertTrue(logs.contains("page shown: " + screen.getSimpleName()));
			assertTrue(logs.contains("page left: " + screen.getSimpleName() + " after "));
		}
	}

	/**
	 * Replaces Camera.open for one test so that opening throws, as when another app holds the
	 * camera.
	 */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void busyCameraShowsDialogThatFinishes() {
		// The failure is reported in an alert dialog whose title starts with this text.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().startsWith("摄像头被其他应用占用"));
		// The preview surface is still laid out; with no camera that must not crash.
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.sfPreview);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(preview.getHolder(), PixelFormat.TRANSPARENT, 1, 1);
		}
		// The looper is idled after the click so that anything it posted runs before finish is
		// checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// A second launch under the same shadow is already finishing by the time it gains window
		// focus, with no dialog clicked.
		assertTrue(Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get().isFinishing());
	}
}
