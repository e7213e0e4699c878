/*
 * Base for the engine tests: start() runs the full Robolectric launch, surface() and frame() call
 * the renderer directly on the test thread in place of the GL thread, and idle() runs main-thread
 * work.
 */
package com.ralsaro.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsaro.nativehost.Gpu;
import com.ralsaro.nativehost.NativeHost;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launches the activity as Android does and plays the GL thread's part with the GPU stand-in. */
abstract class EngineTest {
	ActivityController<EngineActivity> controller;
	EngineActivity activity;
	Gpu gpu = new Gpu();

	@Before
	public void clearNativeHost() {
		// The recorded native calls are static and shared by every test, so they are emptied
		// before each one.
		NativeHost.calls.clear();
	}

	EngineActivity start() {
		controller = Robolectric.buildActivity(EngineActivity.class).setup();
		return activity = controller.get();
	}

	void surface(int w, int h) {
		activity.mRenderer.onSurfaceCreated(gpu.gl, null);
		activity.mRenderer.onSurfaceChanged(gpu.gl, w, h);
	}

	void frame() {
		activity.mRenderer.onDrawFrame(gpu.gl);
	}

	/** Runs what is posted to the main thread, the job handler's work among it. */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
