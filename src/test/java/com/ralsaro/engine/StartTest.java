package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.ralsaro.nativehost.Gpu;
import com.ralsaro.nativehost.NativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start: Android launches the activity, the GL thread draws the first frame. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsTheGameAndDrawsAFrame() {
		NativeHost.calls.clear();
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		Gpu gpu = new Gpu();
		activity.mRenderer.onSurfaceCreated(gpu.gl, null);
		activity.mRenderer.onSurfaceChanged(gpu.gl, 480, 800);
		activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 30, 0));
		activity.mRenderer.onDrawFrame(gpu.gl);

		String apk = activity.getApplicationInfo().sourceDir;
		String files = activity.getFilesDir().toString();
		assertEquals(Arrays.asList(
				"nativeInit(" + apk + ", " + files + ")",
				"nativeResize(480, 800)",
				"nativeTouch(0, 10.0, 20.0, 0.0, 0.0, 0)",
				"nativeTouch(1, 15.0, 30.0, 5.0, 10.0, 0)",
				"nativeRender()"), NativeHost.calls);
	}
}
