/*
 * Sends accelerometer readings to native code after remapping the axes for the current display
 * rotation and scaling each one into the range -1 to 1. Readings flow only while a positive rate
 * is set through setFrequency, which can be reached statically through the last constructed
 * instance. When auto rotation is enabled, an orientation listener switches a landscape activity
 * between landscape and reverse landscape as the device tilts. resume and pause re-register and
 * drop both listeners, and the listening flag makes registration and unregistration happen once
 * each.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class SensorHandler implements SensorEventListener
{
	/**
	 * Set by the most recent constructor; SetAccelerometerRate does nothing while it is null.
	 */
	static SensorHandler sInstance = null;
	
	private SensorManager mSensorManager = null;
	
	private Sensor mAccelerometer = null;
	
	/**
	 * Zero means no accelerometer updates, and resume registers only when this is positive.
	 */
	private int mSensorFrequency = 0;
	
	private OrientationEventListener mOrientationListener;
	
	private int mCurrentOrientation;
	
	private boolean mLandscape;
	
	boolean listening = false;
	
	private int mScreenRotation;
	
	/**
	 * One row per display rotation 0 to 3: entries 0 and 1 are signs, entries 2 and 3 pick the
	 * event values used for x and y. For rotation 1 the row gives x = -values[1] and y =
	 * -values[0].
	 */
	final static int[][] ACCELEROMETER_AXIS_SWAP =
	{
		{
			1, -1, 0, 1
		},
		{
			-1, -1, 1, 0
		},
		{
			-1, 1, 0, 1
		},
		{
			1, 1, 1, 0
		}
	};
	
	public SensorHandler( SensorManager sensorMgr, boolean autoRotationEnabled, boolean landscape )
	{
		sInstance = this;
		mSensorManager = sensorMgr;
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mLandscape = landscape;
		
		if( autoRotationEnabled )
		{
			mOrientationListener = new OrientationEventListener( EngineActivity.getInstance() )
			{
				@Override
				public void onOrientationChanged(int orientation) 
				{
					// Only landscape setups react: from landscape, a tilt between 150 and 210
					// degrees selects reverse landscape.
					if( orientation != OrientationEventListener.ORIENTATION_UNKNOWN && mLandscape )
					{
						if( mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
						{
							if( orientation > 150 && orientation < 210 )
							{
								EngineActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								
								mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							}
						}
						else if( (orientation > 0 && orientation < 30) || orientation > 330 )
						{
							EngineActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							
							mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						}
					}
				}
			};
			
			// Seeded from the activity, so the first callback compares against its real requested
			// orientation.
			mCurrentOrientation = EngineActivity.getInstance().getRequestedOrientation(); 
			
			mOrientationListener.enable();
		}
	}
	
	public void resume()
	{
		if( mSensorFrequency > 0 && !listening )
		{
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			
			listening = true;
		}
		
		if( mOrientationListener != null )
		{
			mOrientationListener.enable();
		}
	}
	
	public void pause()
	{	
		if( listening )
		{
			mSensorManager.unregisterListener(this);
			
			listening = false;
		}
		
		if( mOrientationListener != null )
		{
			mOrientationListener.disable();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
		{
			try 
			{
				WindowManager win = (WindowManager) EngineActivity.getInstance().getSystemService(Context.WINDOW_SERVICE);
				
				// If this lookup fails, the previous rotation is kept, starting from 0.
				mScreenRotation = win.getDefaultDisplay().getRotation();
			} 
			catch( Exception e ) 
			{
				
			}
			
			int[] arr = ACCELEROMETER_AXIS_SWAP[mScreenRotation];
			float val0 = arr[0] * event.values[arr[2]];
			float val1 = arr[1] * event.values[arr[3]];
			float val2 = event.values[2];
			
			// Values up to 10 either way are divided by 10, so 9.81 becomes 0.981; anything beyond
			// becomes exactly 1 or -1.
			val0 /= Math.max(10, Math.abs(val0));
			val1 /= Math.max(10, Math.abs(val1));
			val2 /= Math.max(10, Math.abs(val2));
			
			nativeAccelerate(-val0, val1, val2);
		}
	}

	static private native void nativeAccelerate(float x, float y, float z);
	
	public void setFrequency( int freq )
	{
		Log.i("accelerometer", "rate:" + freq);
		
		// Repeating the current rate is ignored, so the listener is not registered twice.
		if( freq != mSensorFrequency )
		{
			if( listening )
			{
				mSensorManager.unregisterListener(this);
			}
			
			mSensorFrequency = freq;
			
			if( mSensorFrequency > 0 )
			{
				// Every positive rate maps to SENSOR_DELAY_GAME; the number itself does not set
				// the delay.
				mSensorManager.registerListener(this, mAccelerometer, rateToType(mSensorFrequency));
				
				listening = true;
			}
		}
	}
	
	private int rateToType( int rate )
	{
		return rate > 0 ? SensorManager.SENSOR_DELAY_GAME : -1;
	}
	
	static public void SetAccelerometerRate( int rate )
	{
		if( sInstance != null )
		{
			Log.i("accelerometer", "SetAccelerometerRate:" + rate);
			
			sInstance.setFrequency(rate);
		}
	}
}
