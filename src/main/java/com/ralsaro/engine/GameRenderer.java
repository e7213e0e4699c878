/*
 * Drives the native engine's OpenGL rendering and manages GL texture names for it. On the first
 * surface creation it generates a pool of 64 names and starts the native side with the APK path
 * and the files directory. The first surface change sends the size; later changes recreate all
 * textures and tell the native side to reload. Each frame first forwards touch events and then
 * does exactly one of three things: pending deletes, pending uploads or a native render. Host
 * calls go through static methods on the last constructed instance: createTexture returns an id
 * and size at once and uploads on a later frame, and the pixel queries share a one-bitmap cache.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Texture life cycle: a handle leaves freeTextures, waits in waitingTextures, and is uploaded in
 * onDrawFrame into loadedTextures. Releases queue in toBeDeleted and are deleted on the GL thread,
 * which returns the handle to freeTextures.
 * The native host reaches this through the static methods.
 */
class GameRenderer implements GLSurfaceView.Renderer {
	
	private Context context;
	/**
	 * The pool gets this many names only at first creation and on each reload; it is not refilled
	 * when loads use it up.
	 */
	private final int defaultHandleNum = 64;
	/**
	 * Guards the one-time native init, so a surface recreated later does not initialise the engine
	 * again.
	 */
	boolean firstCreated = true;
	/**
	 * After the first change, any later change goes down the texture reload path.
	 */
	private boolean firstChange = true;
    private int width;
    private int height;
    private Vector<Integer> freeTextures = new Vector<Integer>();
    private Vector<TextureData> loadedTextures = new Vector<TextureData>();
    private Vector<TextureData> waitingTextures = new Vector<TextureData>();
    /**
     * Ids queued by releaseTexture; loadTexture takes an id back out if the same texture is asked
     * for again before the next frame.
     */
    private Vector<Integer> toBeDeleted = new Vector<Integer>();
	/**
	 * Set by the constructor; the static host methods use it, so a renderer must exist before the
	 * host calls in.
	 */
	static private GameRenderer instance = null;
	
	public GameRenderer(Context context) {
		this.context = context;
		instance = this;
	}
	
	//==========================================================================================
	// Renderer
	//==========================================================================================
		
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (firstCreated) {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			try {
				// The package name is fixed here; if it is not found the app aborts, since
				// sourceDir supplies the APK path nativeInit needs.
				ai = pm.getApplicationInfo("com.ralsaro.jackiejump", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, abort...");
			}
			
			// Names are made before nativeInit so textures the engine asks for during init can
			// take one.
			createTextureHandles(gl, defaultHandleNum);
			
			String apkFilePath = ai.sourceDir;
			
			File f = EngineActivity.getInstance().getApplicationContext().getFilesDir();
			Log.i("file path", f.toString());

			Log.i("JAVA", "nativeInit");
			nativeInit(apkFilePath, f.toString());
			
			firstCreated = false;
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.i("JAVA", "onSurfaceChanged");
		if (firstChange) {
			firstChange = false;
			Log.i("JAVA", "nativeResize");
			// 800x480 gives a longer side of 800, so no alert. 320x240 gives 320, which triggers
			// the alert.
			int longerSide = w > h ? w : h;
			Log.i("JAVA", "resolution:" + w + "x" + h);
			// Below 480 pixels on the longer side an alert is shown, but the size is still passed
			// on.
			if (longerSide < 480) {
				EngineActivity.alertSmallResolution();
			}
			// In landscape the values are swapped: an 800x480 surface becomes nativeResize(480,
			// 800).
			if (!EngineActivity.getInstance().isLandscapeOriented()){
				nativeResize(w, h);
				this.width = w;
				this.height = h;
			} else{
				nativeResize(h, w);
				this.width = h;
				this.height = w;				
			}
		} else {
			// Later size changes reload every texture and then ask the native side to refresh its
			// GL resources.
			System.gc();
			reloadTextures(gl);
			nativeReloadGLResources();
		}
	}

	@Override 
	public void onDrawFrame(GL10 gl) {
		// Touch input is forwarded on every frame, even on frames that do texture work instead of
		// rendering.
		GameSurfaceView.sendNativeTouchEvents();
		// Deletes come before uploads, and a frame doing either skips nativeRender, so a release
		// followed by a load can cost two frames.
		if (!toBeDeleted.isEmpty()) {
			deleteToBeDeleted(gl);
		} else if (!waitingTextures.isEmpty()) {
			loadWaitingTextures(gl);
		} else {
			nativeRender();
		}
	}

	/**
	 * Deletes the GL names of loaded and free textures, makes a fresh pool of 64, gives waiting
	 * entries new names, and requeues each loaded file through addWaitingTexture. Ids given to the
	 * host earlier then no longer match, which is why nativeReloadGLResources follows in
	 * onSurfaceChanged.
	 */
	private void reloadTextures(GL10 gl) {
		for(int i = 0; i < loadedTextures.size(); i++) {
			int[] t = new int[1];
			t[0] = loadedTextures.get(i).id;
			gl.glDeleteTextures(1, t, 0);
		}
		while(freeTextures.size() > 0) {
			int[] t = new int[1];
			t[0] = freeTextures.remove(0);
			gl.glDeleteTextures(1, t, 0);
		}
		System.gc();
		freeTextures.clear();
		
		createTextureHandles(gl, defaultHandleNum);

		// Waiting entries take names first, then each loaded file takes one, all from the 64 new
		// names.
		for(int i = 0; i < waitingTextures.size(); i++) {
			TextureData t = waitingTextures.get(i);
			t.id = freeTextures.remove(0);
		}
		for(int i = 0; i < loadedTextures.size(); i++) {
			TextureData t = loadedTextures.get(i);
			addWaitingTexture(t.filename);
		}
		Log.i("JAVA", "Reloaded texture num:" + loadedTextures.size());
		// Cleared only after the loop above, which still reads the filenames.
		loadedTextures.clear();
		System.gc();
	}

	//==========================================================================================
	// LOAD TEXTURE
	//==========================================================================================
	
	private void createTextureHandles(GL10 gl, int num) {
		int[] textures = new int[num];
		// The generated names are appended to the end of the pool.
		gl.glGenTextures(num, textures, 0);
		for(int i = 0; i < textures.length; i++) {
			freeTextures.add(textures[i]);
		}
	}
	
	private void loadWaitingTextures(GL10 gl) {
		// Drains the whole queue in one frame.
		while (!waitingTextures.isEmpty()) {
			TextureData t = waitingTextures.remove(0);
			Bitmap bitmap = loadBitmap(t.filename);
			if(bitmap == null || bitmap.isRecycled()) {
				Log.e("ERROR", "ERROR: loadWaitingTextures bitmap is null or recycled");
				// Nothing to upload; the handle stays held, so release and reload still find it.
				loadedTextures.add(t);
				continue;
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, t.id);
			// Linear filtering with repeat wrap on both axes; only level 0 is uploaded, so no
			// mipmaps are made.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// Recycled straight after upload, since GL keeps its own copy.
			bitmap.recycle();
			loadedTextures.add(t);
		}
	}
	
	private TextureInfo loadTexture(String filename) {
		TextureInfo ti = null;
		// Lookup order is loaded, then waiting, then a new entry, so asking for the same file
		// twice gives the same id; the loop does not stop at a match, so the last match wins.
		for (int i = 0; i < loadedTextures.size(); i++) {
			if (loadedTextures.get(i).filename.equals( filename )) {
				ti = loadedTextures.get(i).toTextureInfo();
			}
		}

		if (ti == null) {
			for (int i = 0; i < waitingTextures.size(); i++) {
				if (waitingTextures.get(i).filename.equals( filename )) {
					ti = waitingTextures.get(i).toTextureInfo();
				}
			}
		}
		
		if(ti == null) {
			ti = addWaitingTexture(filename);
		}
		
		// Asking again cancels a pending release: if the host releases id 5 and then creates the
		// same file before the next frame, 5 leaves toBeDeleted and the texture is kept.
		if (toBeDeleted.size() > 0) {
			for (int i = 0; i < toBeDeleted.size(); i++) {
				if (ti.id == toBeDeleted.get(i)) {
					toBeDeleted.remove(i);
				}
			}
		}
		
		return ti;
	}

	/**
	 * Tries the name as a plain file path, then as an asset with any leading "assets/" removed,
	 * then inside the main expansion file; errors from closing the stream are ignored.
	 */
	private static Bitmap loadBitmap(String filename) {
        InputStream is = null;
        try {
        	is = new FileInputStream(filename);
		} catch (Exception e) {
            try {
            	if( filename.startsWith("assets/") ) {
            		filename = filename.substring("assets/".length(), filename.length());
            	}
				is = EngineActivity.getInstance().getAssets().open(filename);
			} catch (Exception ex) {
				Log.i("JAVA", "addWaitingTexture() file:" + filename + " error: " + ex.toString() + "(lehet hogy az expansion fajlban van)");
				try
				{
	            	if( filename.startsWith("assets/") ) {
	            		filename = filename.substring("assets/".length(), filename.length());
	            	}
					Log.i("JAVA", "fajl betoltese expansion fajlbol:" + filename);
					is = ExpansionDownloadService.getFileFromMainExpansion(EngineActivity.getInstance(), EngineActivity.xAPKS[0], filename );
				}
				catch (Exception ex1)
				{
					Log.e("JAVA", "addWaitingTexture() file:" + filename + " error: " + ex1.toString());
				}
			}
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Same three-step lookup as loadBitmap, but inJustDecodeBounds reads only the size, without
	 * decoding any pixels.
	 */
	private static void SetBitmapSize(String filename, TextureData texture) {
        InputStream is = null;
        try {
        	is = new FileInputStream(filename);
		} catch (Exception e) {
            try {
            	if( filename.startsWith("assets/") ) {
            		filename = filename.substring("assets/".length(), filename.length());
            	}
				is = EngineActivity.getInstance().getAssets().open(filename);
			} catch (Exception ex) {
				Log.i("JAVA", "addWaitingTexture() file:" + filename + " error: " + ex.toString() + "(lehet hogy az expansion fajlban van)");
				try
				{
	            	if( filename.startsWith("assets/") ) {
	            		filename = filename.substring("assets/".length(), filename.length());
	            	}
					Log.i("JAVA", "fajl betoltese expansion fajlbol:" + filename);
					is = ExpansionDownloadService.getFileFromMainExpansion(EngineActivity.getInstance(), EngineActivity.xAPKS[0], filename );
				}
				catch (Exception ex1)
				{
					Log.e("JAVA", "addWaitingTexture() file:" + filename + " error: " + ex1.toString());
				}
			}
		}
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (Exception e) {
		}
		texture.width = opt.outWidth;
		texture.height = opt.outHeight;
	}

	/**
	 * The name is taken from the pool first; if the pool is empty the exception is caught, nothing
	 * is queued and a TextureInfo with id, width and height all 0 is returned.
	 */
	private TextureInfo addWaitingTexture(String filename) {
		TextureInfo ti = new TextureInfo();

		try {
			int textureId = freeTextures.remove(0);
			TextureData t = new TextureData();
			t.filename = filename;
			t.id = textureId;
			// The size is read now so the caller gets its dimensions before the upload happens.
			SetBitmapSize(filename, t);
			ti.width = t.width;
			ti.height = t.height;
			ti.id = textureId;
			waitingTextures.add(t);
		} catch (Exception e) {
			Log.i("JAVA", "loadTexture() file: " + filename + " error: " + e.toString());
		}
		return ti;
	}

	//==========================================================================================
	// RELEASE TEXTURE
	//==========================================================================================
	
	private void deleteToBeDeleted(GL10 gl) {
		// Each queued id is searched for in loaded, then waiting; ids found in neither are dropped
		// without a GL call.
		for (int i = 0; i < toBeDeleted.size(); i++) {
			TextureData t = null;
			int id = toBeDeleted.get(i);
			for (int j = 0; j < loadedTextures.size(); j++) {
				if (loadedTextures.get(j).id == id) {
					t = loadedTextures.get(j);
					loadedTextures.remove(j);
					break;
				}
			}
			if (t == null) {
				for (int j = 0; j < waitingTextures.size(); j++) {
					if (waitingTextures.get(j).id == id) {
						t = waitingTextures.get(j);
						waitingTextures.remove(j);
						break;
					}
				}				
			}
			if (t != null) {
				deleteTexture(gl, t);
			}
		}
		// Cleared only after the loop, so every id queued before this frame is handled.
		toBeDeleted.clear();
		System.gc();
	}
	
	private void deleteTexture(GL10 gl, TextureData t) {
		int ids[] = new int[1];
		ids[0] = t.id;
		gl.glDeleteTextures(1, ids, 0);
		// The deleted name goes back to the pool for later loads.
		freeTextures.add(t.id);
		System.gc();
		
		Log.i("### JAVA TESZT ###", "delete texture:" + t.filename);
	}
	
	//==========================================================================================
	// HOST CALLBACKS
	//==========================================================================================
	
	static public void releaseTexture(int id) {
		// Only queues the id; the GL delete happens on the next frame on the GL thread.
		instance.toBeDeleted.add(id);
	}
	
	static public TextureInfo createTexture(String filename) {
		return instance.loadTexture(filename);
	}
	

	/**
	 * A one-entry cache shared by getPixel, getWidth and getHeight; asking for a different file
	 * recycles the previous bitmap.
	 */
	private static String lastFileName = null;
	private static Bitmap lastBitmap = null;
	private static Bitmap getLastBitmap(String filename) {
		Bitmap bitmap = null;
		if( lastFileName != null && lastFileName.equals(filename) ) {
			bitmap = lastBitmap;
		} else {
			if( lastBitmap != null ) {
				lastBitmap.recycle();
			}
			lastBitmap = bitmap = loadBitmap(filename);
			lastFileName = filename;
		}
		return bitmap;  		
	}
	
	static public int getPixel(String filename, int x, int y) {
		Bitmap b = getLastBitmap(filename);
        int p = b != null ? b.getPixel(x, y) : 0;
        // Reorders Android's ARGB int so red sits in the low byte: opaque red 0xFFFF0000 becomes
        // 0xFF0000FF. A missing bitmap gives 0.
        return     (Color.alpha(p) << 24) | (Color.blue(p) << 16) | (Color.green(p) << 8) | Color.red(p);
	}
	
	static public int getWidth(String filename) {
		Bitmap b = getLastBitmap(filename);
		return b != null ? b.getWidth() : 0;
	}
	
	static public int getHeight(String filename) {
		Bitmap b = getLastBitmap(filename);
		return b != null ? b.getHeight() : 0;
	}
	
	/**
	 * What the host receives for each texture: the GL name and the image size.
	 */
	public static class TextureInfo {
		public int id;
		public int width;
		public int height;
	}
	
	/**
	 * Internal record that links a file name to its GL name and size, stored in the waiting and
	 * loaded lists.
	 */
	public static class TextureData {
		public String filename;
		public int id;
		public int width;
		public int height;
		public TextureInfo toTextureInfo() {
			TextureInfo ti = new TextureInfo();
			ti.id = this.id;
			ti.width = this.width;
			ti.height = this.height;
			return ti;
		}
	}
	
	//==========================================================================================
	// NATIVE
	//==========================================================================================
	
	static public native void nativeInit(String apkFilePath, String externalBasePath);
	static public native void nativeResize(int w, int h);
	static public native void nativeRender();
	static public native void nativeReloadGLResources();
}
