package com.weltetra.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here, as the launcher does, and prints what the main
 * screen shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws InterruptedException {
		// The system's sticky battery broadcast, which the screen reads as it registers.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup().windowFocusChanged(true).get();
		// Gives quick start and the ad thread time to post before the looper is idled.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout ads = (LinearLayout) activity.findViewById(R.id.ads);
		System.out.println("torch: " + (MainActivity.COpen ? "on" : "off")
				+ " (flash mode " + MainActivity.camera.getParameters().getFlashMode() + ")");
		System.out.println("battery: " + ((TextView) activity.findViewById(R.id.batteryleft)).getText());
		// Prints "none" if no banner has been added yet.
		System.out.println("banner: " + (ads.getChildCount() > 0 ? ((TextView) ads.getChildAt(0)).getText() : "none"));
	}
}
