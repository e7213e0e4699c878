/*
 * Starts the game: loading the class loads the native library, and onCreate publishes the activity
 * as a static singleton, shows a GL surface view with its renderer and builds the sensor, music,
 * Facebook and scores parts. Later callbacks are passed on to those parts, and key presses and
 * releases go to the native key call. UI work from the GL thread, such as the small-resolution
 * alert, is posted to the main-thread job handler.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

/**
 * The launcher activity. It creates and joins the engine's parts; the native host reaches them
 * through getInstance() and the getters below.
 */
public class EngineActivity extends Activity {

	static {
		// Runs once, when the class is first initialized; if the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("jackiejump");
	}

	/**
	 * The expansion files of this version; xAPKS[0] is the main one. The version is the one its
	 * file name uses, the manifest's versionCode.
	 */
	public static final XAPKFile[] xAPKS = { new XAPKFile(1) };

	/**
	 * Holds the activity created last, since each onCreate replaces it; alertSmallResolution reads
	 * it, so that call needs onCreate to have run.
	 */
	static private EngineActivity instance = null;

	private Handler mJobHandler = new Handler(Looper.getMainLooper());
	GameSurfaceView mGLView;
	GameRenderer mRenderer;
	private SensorHandler mSensorHandler;
	private MusicPlayer mMusicPlayer;
	private FacebookHandler mFacebookHandler;
	private GameCenterHandler mGameCenterHandler;

	static public EngineActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first: every part below reaches the activity through getInstance().
		instance = this;
		mGLView = new GameSurfaceView(this);
		mRenderer = new GameRenderer(this);
		mGLView.setRenderer(mRenderer);
		setContentView(mGLView);
		mSensorHandler = new SensorHandler((SensorManager) getSystemService(SENSOR_SERVICE), true, isLandscapeOriented());
		mMusicPlayer = new MusicPlayer(this);
		mFacebookHandler = new FacebookHandler();
		mGameCenterHandler = new GameCenterHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		mSensorHandler.pause();
		mMusicPlayer.pause();
		mGameCenterHandler.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		mSensorHandler.resume();
		mMusicPlayer.start();
		mGameCenterHandler.onResume();
		mFacebookHandler.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on whatever its request code; the Facebook handler takes the
		// sign-in answer from here.
		mFacebookHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		mMusicPlayer.release();
		// Last, because the handler's other calls use the scores singleton.
		mGameCenterHandler.onExit();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The native call comes first and super's return value is kept, so the default key
		// handling, such as Back, still applies.
		GameSurfaceView.nativeKey(true, keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		GameSurfaceView.nativeKey(false, keyCode);
		return super.onKeyUp(keyCode, event);
	}

	public boolean isLandscapeOriented() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Called on the GL thread, so the dialog is posted to the main thread.
	 */
	static public void alertSmallResolution() {
		instance.mJobHandler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(instance)
					.setMessage("The screen resolution is too small for this game.")
					.setPositiveButton("OK", null)
					.show();
			}
		});
	}

	public Handler getJobHandler() {
		return mJobHandler;
	}

	public MusicPlayer getMusicPlayer() {
		return mMusicPlayer;
	}

	public FacebookHandler getFacebookHandler() {
		return mFacebookHandler;
	}

	public GameCenterHandler getGameCenterHandler() {
		return mGameCenterHandler;
	}

	public static class XAPKFile {
		/**
		 * The number placed in the expansion file name, main.<version>.<package>.obb; 1 gives
		 * main.1.<package>.obb.
		 */
		public final int mFileVersion;

		XAPKFile(int fileVersion) {
			mFileVersion = fileVersion;
		}
	}
}
