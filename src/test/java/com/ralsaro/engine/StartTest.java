/*
 * Runs the whole start once: the activity is launched, the surface is created and sized, a tap is
 * made and one frame is drawn, then the native calls are checked in order.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.ralsaro.nativehost.NativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start: Android launches the activity, the GL thread draws the first frame. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends EngineTest {

	@Test
	public void startsTheGameAndDrawsAFrame() {
		start();
		surface(480, 800);
		activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 30, 0));
		frame();

		// nativeInit gets the APK path and the files folder, and the up's deltas are 15 - 10 = 5
		// and 30 - 20 = 10.
		assertEquals(Arrays.asList(
				"nativeInit(" + activity.getApplicationInfo().sourceDir + ", " + activity.getFilesDir() + ")",
				"nativeResize(480, 800)",
				"nativeTouch(0, 10.0, 20.0, 0.0, 0.0, 0)",
				"nativeTouch(1, 15.0, 30.0, 5.0, 10.0, 0)",
				"nativeRender()"), NativeHost.calls);
	}
}
