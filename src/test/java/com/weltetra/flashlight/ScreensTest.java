/*
 * Drives the other screens (settings, colour swatches, SOS and warning lights) under Robolectric
 * and checks their views, stored settings, torch state and window brightness. It borrows the back
 * event and the background, flashMode and waitFor helpers from MainActivityTest. The SOS tests
 * start a MainActivity first, since SOS flashes the camera kept in MainActivity's static fields.
 * Each of them joins the SOS thread, read by reflection, so that no thread outlives its test. The
 * warning-light test advances the looper clock to step through the lamp handler's 500 ms swaps.
 */
package com.weltetra.flashlight;

import static com.weltetra.flashlight.MainActivityTest.BACK;
import static com.weltetra.flashlight.MainActivityTest.background;
import static com.weltetra.flashlight.MainActivityTest.flashMode;
import static com.weltetra.flashlight.MainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Gives the resource id of the ImageView's current drawable, which tells a lit lamp from a
	 * dark one.
	 */
	private static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsToggleQuickStartAndLinkAndVersion() {
		SetActivity activity = Robolectric.setupActivity(SetActivity.class);
		SharePreferenceUtil util = new SharePreferenceUtil(activity, "setting");
		View sett = activity.findViewById(R.id.sett);
		// Quick-start is on by default, so the toggle starts in its yes state.
		assertEquals(R.drawable.ic_togglebtn_yes, background(sett));
		// Each click flips the stored flag and the toggle's background, and shows a toast saying
		// whether auto-start is now off or on.
		sett.performClick();
		assertFalse(util.getQuickStart());
		assertEquals(R.drawable.ic_togglebtn_no, background(sett));
		assertEquals("已关闭打开应用自动开启手电筒", ShadowToast.getTextOfLatestToast());
		sett.performClick();
		assertTrue(util.getQuickStart());
		assertEquals(R.drawable.ic_togglebtn_yes, background(sett));
		assertEquals("已开启打开应用自动开启手电筒", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.a2048btn).performClick();
		// The link opens as a plain ACTION_VIEW intent with an http address.
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http", link.getData().getScheme());
		assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
		activity.findViewById(R.id.backt).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void swatchesPaintTheScreenAtFullBrightness() {
		ColorActivity activity = Robolectric.setupActivity(ColorActivity.class);
		// The window is set to full brightness, 1.0f, when the screen is created.
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
		View screen = activity.findViewById(R.id.colorRelativeLayout);
		int[][] swatches = {{R.id.dark_red, R.drawable.dark_red}, {R.id.yellow, R.drawable.yellow},
				{R.id.orange, R.drawable.orange}, {R.id.blue, R.drawable.blue}, {R.id.green, R.drawable.green},
				{R.id.lavender, R.drawable.lavender}, {R.id.darkorchid, R.drawable.darkorchid}};
		for (int[] swatch : swatches) {
			activity.findViewById(swatch[0]).performClick();
			// Each swatch paints the whole layout with its own drawable, replacing the last one.
			assertEquals(swatch[1], background(screen));
		}
		activity.findViewById(R.id.color_close).performClick();
		assertTrue(activity.isFinishing());
	}

	private static ActivityController<SosActivity> startSos(boolean torchOn) {
		// The torch statics are reset here because startSos is called more than once within a
		// single test.
		MainActivityTest.resetTorch();
		// MainActivity opens the camera into its static field, which the SOS screen then flashes.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		if (torchOn) {
			// With torchOn the torch is already lit when SOS starts.
			main.findViewById(R.id.ib_switch).performClick();
		}
		return Robolectric.buildActivity(SosActivity.class).setup();
	}

	private static Thread sosThread(SosActivity sos) {
		// The thread is kept in a private field, so it is read by reflection.
		return ReflectionHelpers.getField(sos, "sosThread");
	}

	static void join(SosActivity sos) throws InterruptedException {
		// Blocks until the SOS thread ends, so the tests call it only after closing the screen.
		sosThread(sos).join();
	}

	@Test
	public void sosFlashesTorchAndBackgroundUntilClosed() throws InterruptedException {
		SosActivity sos = startSos(false).get();
		assertEquals(1.0f, sos.getWindow().getAttributes().screenBrightness, 0f);
		View layout = sos.findViewById(R.id.sosLayout);
		// The waits run in order, white background, torch on, black background, torch off, proving
		// one full cycle; the null check covers the layout before its first flash.
		waitFor(() -> layout.getBackground() != null && background(layout) == R.drawable.white);
		waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode()));
		waitFor(() -> background(layout) == R.drawable.black);
		waitFor(() -> Camera.Parameters.FLASH_MODE_OFF.equals(flashMode()));
		sos.findViewById(R.id.sos_close).performClick();
		assertTrue(sos.isFinishing());
		join(sos);
	}

	@Test
	public void sosRecreationStopsTheOldThread() throws InterruptedException {
		ActivityController<SosActivity> controller = startSos(false);
		Thread old = sosThread(controller.get());
		// recreate destroys the activity and builds a new one with its own thread; the old thread
		// gets 5 s to end.
		controller.recreate();
		old.join(5000);
		assertFalse(old.isAlive());
		controller.get().findViewById(R.id.sos_close).performClick();
		join(controller.get());
	}

	@Test
	public void sosStopLeavesTorchAsItWasOnEntry() throws InterruptedException {
		for (boolean torchOn : new boolean[] {false, true}) {
			SosActivity sos = startSos(torchOn).get();
			// Waiting for COpen means SOS has lit the torch at least once, even when it started
			// off.
			waitFor(() -> MainActivity.COpen);
			assertTrue(sos.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
			assertTrue(sos.isFinishing());
			join(sos);
			// Once the thread ends, the torch is on again if it was on at entry and off if it was
			// off.
			assertEquals(torchOn, MainActivity.COpen);
		}
	}

	@Test
	public void warningLampsAlternateUntilClosed() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The emergency screen is built from the intent that the main screen's button started.
		main.findViewById(R.id.ib_emergency).performClick();
		EmergencyActivity activity = Robolectric.buildActivity(EmergencyActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
		View lamp1 = activity.findViewById(R.id.w_warning1);
		View lamp2 = activity.findViewById(R.id.w_warning2);
		// The layout starts with the first lamp lit, before any message is handled.
		assertEquals(R.drawable.w_warning_light_on, image(lamp1));
		assertEquals(R.drawable.w_warning_light_off, image(lamp2));
		// At 500 ms the handler's count becomes 1, which is odd, so the second lamp lights.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.w_warning_light_off, image(lamp1));
		assertEquals(R.drawable.w_warning_light_on, image(lamp2));
		// At 1000 ms the count is 2, which is even, so the first lamp is lit again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.w_warning_light_on, image(lamp1));
		activity.findViewById(R.id.warning_close).performClick();
		assertTrue(activity.isFinishing());
		// Closing removed the pending message, so 1.5 s more, or three would-be swaps, change
		// nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(R.drawable.w_warning_light_on, image(lamp1));
		assertEquals(R.drawable.w_warning_light_off, image(lamp2));

		// Built without the main screen's intent, to check that the back key stops the lamps just
		// as the close button does.
		EmergencyActivity again = Robolectric.setupActivity(EmergencyActivity.class);
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(again.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(R.drawable.w_warning_light_on, image(again.findViewById(R.id.w_warning1)));
	}
}
