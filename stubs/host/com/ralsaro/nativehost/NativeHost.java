// Stand-in for the native host, the game's native library (not rebuilt): Robolectric shadows of
// the engine's native methods. Each call is printed and recorded, in order, in calls.
package com.ralsaro.nativehost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class NativeHost {
	public static final List<String> calls = new ArrayList<String>();

	static void record(String call) {
		// Records only; nothing is passed on to the native library.
		System.out.println("native host: " + call);
		calls.add(call);
	}

	@Implements(className = "com.ralsaro.engine.GameRenderer")
	public static class Renderer {
		@Implementation
		protected static void nativeInit(String apkFilePath, String externalBasePath) {
			record("nativeInit(" + apkFilePath + ", " + externalBasePath + ")");
		}

		@Implementation
		protected static void nativeResize(int w, int h) {
			record("nativeResize(" + w + ", " + h + ")");
		}

		@Implementation
		protected static void nativeRender() {
			record("nativeRender()");
		}

		@Implementation
		protected static void nativeReloadGLResources() {
			record("nativeReloadGLResources()");
		}
	}

	@Implements(className = "com.ralsaro.engine.GameSurfaceView")
	public static class SurfaceView extends ShadowGLSurfaceView {
		@Implementation
		protected static void nativeTouch(byte type, float x, float y, float dx, float dy, byte modifiers) {
			record("nativeTouch(" + type + ", " + x + ", " + y + ", " + dx + ", " + dy + ", " + modifiers + ")");
		}

		@Implementation
		protected static void nativeKey(boolean down, int keyCode) {
			record("nativeKey(" + down + ", " + keyCode + ")");
		}
	}

	@Implements(className = "com.ralsaro.engine.SensorHandler")
	public static class Sensors {
		@Implementation
		protected static void nativeAccelerate(float x, float y, float z) {
			record("nativeAccelerate(" + x + ", " + y + ", " + z + ")");
		}
	}

	@Implements(className = "com.ralsaro.engine.FacebookHandler")
	public static class Facebook {
		@Implementation
		protected static void FbDidLogin() {
			record("FbDidLogin()");
		}

		@Implementation
		protected static void FbDidNotLogin() {
			record("FbDidNotLogin()");
		}

		@Implementation
		protected static void FbDidLogout() {
			record("FbDidLogout()");
		}
	}
}
