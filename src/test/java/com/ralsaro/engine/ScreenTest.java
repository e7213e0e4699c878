/*
 * Checks the renderer as the GL thread would drive it: a surface size reaches native as portrait
 * width and height, a too small one posts the alert, each frame does one job (upload, delete or
 * render), and a second surface change reloads GL resources.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ralsaro.nativehost.NativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Resize, the frame's one job, and the lost GL context. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest extends EngineTest {

	@Test
	public void portraitSendsWidthAndHeightWithoutAlert() {
		start();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		surface(480, 800);
		idle();
		// Index 0 is nativeInit from onSurfaceCreated, so the resize is the second call.
		assertEquals("nativeResize(480, 800)", NativeHost.calls.get(1));
		// The latest dialog is still the terms dialog from start, so no alert was shown.
		assertSame(terms, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeSwapsTheSizes() {
		start();
		surface(800, 480);
		// An 800 x 480 landscape surface is sent as 480, 800.
		assertEquals("nativeResize(480, 800)", NativeHost.calls.get(1));
	}

	@Test
	public void smallResolutionShowsTheAlert() {
		start();
		surface(320, 240);
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("The screen resolution is too small for this game.", shadowOf(alert).getMessage());
	}

	@Test
	public void frameUploadsOrDeletesOrRenders() {
		start();
		surface(480, 800);
		GameRenderer.TextureInfo ti = GameRenderer.createTexture("tex.png");
		NativeHost.calls.clear();
		frame();
		assertEquals(Arrays.asList(ti.id), gpu.bound);
		GameRenderer.releaseTexture(ti.id);
		frame();
		assertEquals(Arrays.asList(ti.id), gpu.deleted);
		// Neither the upload frame nor the delete frame called nativeRender.
		assertTrue(NativeHost.calls.isEmpty());
		frame();
		assertEquals(Arrays.asList("nativeRender()"), NativeHost.calls);
	}

	@Test
	public void lostContextReloadsTexturesUnderNewNames() {
		start();
		surface(480, 800);
		int old = GameRenderer.createTexture("tex.png").id;
		frame();
		NativeHost.calls.clear();
		activity.mRenderer.onSurfaceChanged(gpu.gl, 480, 800);
		// The second onSurfaceChanged tells native to reload and deletes the old texture name; a
		// texture asked for again gets a new name, uploaded on the next frame.
		assertEquals(Arrays.asList("nativeReloadGLResources()"), NativeHost.calls);
		assertTrue(gpu.deleted.contains(old));
		GameRenderer.TextureInfo ti = GameRenderer.createTexture("tex.png");
		assertNotEquals(old, ti.id);
		assertEquals(3, ti.height);
		frame();
		assertEquals(ti.id, (int) gpu.bound.get(1));
		assertFalse(gpu.deleted.contains(ti.id));
	}
}
