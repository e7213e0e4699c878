/*
 * Drives input as Android would: touches through the surface view's onTouchEvent, keys through
 * dispatchKeyEvent and accelerometer readings through the sensor manager's listeners, then checks
 * the native calls and the requested orientation. An accelerometer is added before each test so
 * the engine finds one when the activity starts.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.ralsaro.nativehost.NativeHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

/** Touch, keys, the accelerometer and landscape auto-rotation. */
@RunWith(RobolectricTestRunner.class)
public class InputTest extends EngineTest {
	/** A reading of the device turned 10 degrees clockwise from upright. */
	private static final float[] TEN_DEGREES = { -1.71f, 9.66f, 0 };
	private SensorManager sensors;
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void addAccelerometer() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
	}

	private void touch(int action, float x, float y) {
		activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Sends a reading to every listener, the engine's and the orientation listener's. */
	private void tilt(float... reading) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, reading).build());
	}

	@Test
	public void touchesReachNativeInOrderOnTheNextFrame() {
		start();
		surface(480, 800);
		NativeHost.calls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 50);
		touch(MotionEvent.ACTION_MOVE, 110, 40);
		touch(MotionEvent.ACTION_UP, 130, 60);
		// Touches are only queued on the UI side; they reach native in the next onDrawFrame,
		// before nativeRender.
		assertTrue(NativeHost.calls.isEmpty());
		frame();
		// The type is the MotionEvent action (0 down, 2 move, 1 up) and dx, dy are taken from the
		// previous event: the move gives 110 - 100 = 10 and 40 - 50 = -10, the up 130 - 110 = 20
		// and 60 - 40 = 20.
		assertEquals(Arrays.asList(
				"nativeTouch(0, 100.0, 50.0, 0.0, 0.0, 0)",
				"nativeTouch(2, 110.0, 40.0, 10.0, -10.0, 0)",
				"nativeTouch(1, 130.0, 60.0, 20.0, 20.0, 0)",
				"nativeRender()"), NativeHost.calls);
	}

	@Test
	public void secondDownIsIgnoredAndCancelSendsZeros() {
		start();
		surface(480, 800);
		NativeHost.calls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 50);
		touch(MotionEvent.ACTION_DOWN, 200, 250);
		touch(MotionEvent.ACTION_CANCEL, 300, 350);
		frame();
		// The second down, sent while the first was still held, is dropped, and the cancel goes
		// out as type 3 with zero coordinates and deltas instead of its own 300, 350.
		assertEquals(Arrays.asList(
				"nativeTouch(0, 100.0, 50.0, 0.0, 0.0, 0)",
				"nativeTouch(3, 0.0, 0.0, 0.0, 0.0, 0)",
				"nativeRender()"), NativeHost.calls);
	}

	@Test
	public void keysReachNative() {
		start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(Arrays.asList("nativeKey(true, 21)", "nativeKey(false, 21)"), NativeHost.calls);
	}

	@Test
	public void accelerometerFollowsRateRotationAndPause() {
		start();
		SensorHandler.SetAccelerometerRate(1);
		// A rate of 1 registers the handler's listener, and a rate of 0 removes it again even
		// while the activity is resumed; pause and resume remove and restore it too.
		assertTrue(shadowOf(sensors).hasListener(SensorHandler.sInstance));
		tilt(20, -5, 5);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		tilt(-20, -5, 5);
		// Only the sign of x differs between the two readings, yet after the display turns 90
		// degrees the output changes on x and y, so each reading follows the rotation at that
		// moment.
		assertEquals(Arrays.asList("nativeAccelerate(-1.0, 0.5, 0.5)", "nativeAccelerate(-0.5, 1.0, 0.5)"),
				NativeHost.calls);
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(SensorHandler.sInstance));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(SensorHandler.sInstance));
		SensorHandler.SetAccelerometerRate(0);
		assertFalse(shadowOf(sensors).hasListener(SensorHandler.sInstance));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeFlipsAsTheDeviceTurns() {
		start();
		int[] requested = new int[3];
		// Turned 10 degrees clockwise, upside down, then 10 degrees the other way: the landscape
		// activity requests landscape, reverse landscape, then landscape again.
		float[][] readings = { TEN_DEGREES, { 0, -9.81f, 0 }, { 1.71f, 9.66f, 0 } };
		for (int i = 0; i < 3; i++) {
			tilt(readings[i]);
			requested[i] = activity.getRequestedOrientation();
		}
		assertEquals(Arrays.toString(new int[] { ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }),
				Arrays.toString(requested));
	}

	@Test
	public void portraitRequestsNoOrientation() {
		start();
		tilt(TEN_DEGREES);
		// In a portrait configuration a tilt requests no orientation at all.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}
}
