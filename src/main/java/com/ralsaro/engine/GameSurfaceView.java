/*
 * Tracks one pointer on the GL surface and turns its down, move, up and cancel actions into queued
 * TouchEvents that carry a position and a delta from the last reported point. The renderer drains
 * the queue before each frame through the static sendNativeTouchEvents, which passes each event to
 * nativeTouch. The view keeps the screen on, and the static instance is the last view constructed.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.Vector;

class GameSurfaceView extends GLSurfaceView {
	
	private Vector<TouchEvent> mTouchEvents = new Vector<TouchEvent>();
	/**
	 * -1 means no pointer is being tracked; while one is, further downs are ignored.
	 */
	private int touchId = -1;
    private float lastTouchX;
    private float lastTouchY;	
	static private GameSurfaceView instance = null;
	
	public GameSurfaceView(Context context) {
		super(context);
		setKeepScreenOn(true);
		instance = this;
	}

	//==========================================================================================
	// EVENTS
	//==========================================================================================
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int action = event.getAction();
		// getAction is not masked, so secondary pointer down and up actions carry extra index
		// bits, fall to default and are ignored.
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				if (touchId < 0) {
					byte mod = 0;
					touchId = event.getPointerId(0);
					float x = event.getX(0);
					float y = event.getY(0);
					// A down has a zero delta and sets the reference point for the next move.
					mTouchEvents.add(new TouchEvent(toByte(MsgType.MT_ACTION_DOWN), x, y, 0.0f, 0.0f, mod));
		            lastTouchX = x;
		            lastTouchY = y;
				}
			}
			break;
			case MotionEvent.ACTION_UP: {
				int index = event.findPointerIndex(touchId);
				if (index >= 0) {
					byte mod = 0;
					float x = event.getX(index);
					float y = event.getY(index);
					// The delta is taken from the last reported point: a down at (100,200), a move
					// to (110,205) giving (10,5), then an up at (115,205) gives (5,0).
					mTouchEvents.add(new TouchEvent(toByte(MsgType.MT_ACTION_UP), x, y, x - lastTouchX, y - lastTouchY, mod));
					touchId = -1;
				}
			}
			break;
			case MotionEvent.ACTION_MOVE: {
				int index = event.findPointerIndex(touchId);
				if (index >= 0) {
					byte mod = 0;
					float x = event.getX(index);
					float y = event.getY(index);
					mTouchEvents.add(new TouchEvent(toByte(MsgType.MT_ACTION_MOVE), x, y, x - lastTouchX, y - lastTouchY, mod));
		            lastTouchX = x;
		            lastTouchY = y;					
				}
			}
			break;
			case MotionEvent.ACTION_CANCEL: {
				// A cancel is queued only for the tracked pointer, and it carries zero
				// coordinates.
				int index = event.getActionIndex();
				if (event.getPointerId(index) == touchId) {
					touchId = -1;
					mTouchEvents.add(new TouchEvent(toByte(MsgType.MT_ACTION_CANCEL), 0.0f, 0.0f, 0.0f, 0.0f, (byte)0));
				}
			}
			break;
			default:
			break;
		}
		// Every event is consumed, so the rest of each gesture keeps arriving here.
		return true;
	}

	private byte toByte(MsgType e) {
		// The enum's order is the code sent to native (down 0, up 1, move 2, cancel 3), so
		// reordering MsgType changes what the engine receives.
		return (byte)e.ordinal();
	}
	
	/**
	 * Runs before every frame is drawn. Queued events are taken off the list and sent in order, so
	 * none that the UI thread adds meanwhile is lost.
	 */
	static public void sendNativeTouchEvents() {
		while(instance.mTouchEvents.size() > 0){
			instance.mTouchEvents.remove(0).SendToNative();
		}
	}

	//==========================================================================================
	// DATAS
	//==========================================================================================
	
	private enum MsgType {
		MT_ACTION_DOWN,
		MT_ACTION_UP,
		MT_ACTION_MOVE,
		MT_ACTION_CANCEL,
		MT_ACTION_SCROLL
	}
	
	/**
	 * A plain value holder; each instance is sent once and then dropped from the queue.
	 */
	class TouchEvent {
		byte type;
		float x;
		float y;
		float dx;
		float dy;
		byte modifiers;

		public TouchEvent(byte type, float x, float y, float dx, float dy,byte modifiers) {
			this.type = type;
			this.x = x;
			this.y = y;
			this.dx = dx;
			this.dy = dy;
			this.modifiers = modifiers;
		}
		
		public void SendToNative() {
			nativeTouch(type, x, y, dx, dy, modifiers);
		}
	}
	
	//==========================================================================================
	// NATIVE
	//==========================================================================================
	
	static private native void nativeTouch(byte type, float x, float y, float dx, float dy, byte modifiers);
	static public native void nativeKey(boolean down, int key_code);
}
