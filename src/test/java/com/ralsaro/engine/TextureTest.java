/*
 * Checks texture loading as the native host uses it: createTexture finds the image by file path,
 * in the assets or in the main expansion, gives one id per name and uploads on the next frame;
 * releaseTexture queues a delete that a new request cancels; pixel calls read the image directly.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralsaro.nativehost.NativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The native host's texture and pixel calls. tex.png is 2x3, every pixel 0xFF112233. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureTest extends EngineTest {

	private byte[] png() throws Exception {
		try (InputStream in = activity.getAssets().open("tex.png")) {
			return in.readAllBytes();
		}
	}

	@Test
	public void createsFromFileAssetsAndMainExpansion() throws Exception {
		start();
		surface(480, 800);
		File file = new File(activity.getCacheDir(), "file.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png());
		}
		// The same folder and name that ExpansionDownloadService builds from the package and
		// xAPKS[0]'s version 1.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.ralsaro.jackiejump");
		dir.mkdirs();
		File obb = new File(dir, "main.1.com.ralsaro.jackiejump.obb");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			zip.putNextEntry(new ZipEntry("obb.png"));
			zip.write(png());
		}
		int[] ids = new int[3];
		// obb.png is written only into the zip, so its assets/ name is served from the expansion;
		// each name asked for twice keeps its id.
		String[] names = { file.getPath(), "assets/tex.png", "assets/obb.png" };
		for (int i = 0; i < 3; i++) {
			GameRenderer.TextureInfo ti = GameRenderer.createTexture(names[i]);
			assertEquals(2, ti.width);
			assertEquals(3, ti.height);
			assertEquals(ti.id, GameRenderer.createTexture(names[i]).id);
			ids[i] = ti.id;
		}
		assertNotEquals(ids[0], ids[1]);
		assertNotEquals(ids[1], ids[2]);
		frame();
		// All three uploads happen on one frame, in the order they were asked for.
		assertEquals(Arrays.asList(ids[0], ids[1], ids[2]), gpu.bound);
		assertEquals(ids[1], GameRenderer.createTexture("assets/tex.png").id);
	}

	@Test
	public void releaseDeletesOnTheNextFrameUnlessAskedAgain() {
		start();
		surface(480, 800);
		int id = GameRenderer.createTexture("tex.png").id;
		frame();
		GameRenderer.releaseTexture(id);
		// A request after the release cancels it, so the next frame deletes nothing; only the
		// later release is carried out.
		assertEquals(id, GameRenderer.createTexture("tex.png").id);
		frame();
		assertTrue(gpu.deleted.isEmpty());
		GameRenderer.releaseTexture(id);
		frame();
		assertEquals(Arrays.asList(id), gpu.deleted);
	}

	@Test
	public void releaseOfAWaitingTextureIsUndoneWhenAskedAgain() {
		start();
		surface(480, 800);
		int id = GameRenderer.createTexture("tex.png").id;
		GameRenderer.releaseTexture(id);
		assertEquals(id, GameRenderer.createTexture("tex.png").id);
		frame();
		assertTrue(gpu.deleted.isEmpty());
		// Released before its upload and then asked again, the texture is uploaded once and never
		// deleted.
		assertEquals(Arrays.asList(id), gpu.bound);
	}

	@Test
	public void releasedNamesAreUsedAgain() {
		start();
		surface(480, 800);
		for (int i = 0; i < 65; i++) {
			int id = GameRenderer.createTexture("tex.png").id;
			// Each of the 65 rounds uploads and deletes one texture; every id handed out must be
			// non-zero.
			assertNotEquals(0, id);
			frame();
			GameRenderer.releaseTexture(id);
			frame();
		}
	}

	@Test
	public void missingFileUploadsNothingAndRenderingGoesOn() {
		start();
		surface(480, 800);
		int id = GameRenderer.createTexture("missing.png").id;
		NativeHost.calls.clear();
		frame();
		assertTrue(gpu.bound.isEmpty());
		frame();
		assertEquals(Arrays.asList("nativeRender()"), NativeHost.calls);
		// A missing file still gets an id, binds nothing and does not stop rendering, and the name
		// keeps its id.
		assertEquals(id, GameRenderer.createTexture("missing.png").id);
	}

	@Test
	public void readsPixelsAsAbgrAndZeroForAMissingFile() {
		start();
		// Alpha FF, red 11, green 22, blue 33 come back as FF, 33, 22, 11 (ABGR) for (1, 2), the
		// last pixel of the 2 x 3 image; a missing file gives 0 for pixel and sizes.
		assertEquals(0xFF332211, GameRenderer.getPixel("assets/tex.png", 1, 2));
		assertEquals(2, GameRenderer.getWidth("assets/tex.png"));
		assertEquals(3, GameRenderer.getHeight("assets/tex.png"));
		assertEquals(0, GameRenderer.getPixel("missing.png", 0, 0));
		assertEquals(0, GameRenderer.getWidth("missing.png"));
		assertEquals(0, GameRenderer.getHeight("missing.png"));
	}
}
