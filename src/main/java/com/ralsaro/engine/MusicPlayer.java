/*
 * Plays one asset file on a loop through a MediaPlayer that is rebuilt on each load or reload and
 * prepared asynchronously. When preparation finishes, onPrepared marks the player ready, then
 * starts or stops it according to mPlaying and applies the stored volume. mInited guards every
 * call on the player, so start, stop, pause and setVolume before preparation only record the
 * request. start does nothing while other music is already active on the device.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class MusicPlayer implements MediaPlayer.OnPreparedListener
{
	private Context mContext;
	
	private AudioManager mAudioMgr;
	
	private MediaPlayer mMediaPlayer;
	
	private String mMusicPath = null;
	
	private boolean mInited = false;
	
	/**
	 * The requested play state, read by onPrepared; it starts true, so a loaded track plays as
	 * soon as it is prepared.
	 */
	private boolean mPlaying = true;
	
	/**
	 * Kept so a volume set before preparation can be applied later by onPrepared.
	 */
	private float mVolume = 1.0f;
	
	public MusicPlayer(Context context)
	{
		mContext = context;
		
		mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void load( String path )
	{
		mMusicPath = path;
		
		reload();
	}
	
	public void reload()
	{
		if( mMusicPath != null )
		{
			try
			{
				if( mMediaPlayer != null )
				{
					release();
				}
				
				// The asset is handed to the player as a slice of its descriptor, given by start
				// offset and length.
				AssetFileDescriptor afd = mContext.getAssets().openFd(mMusicPath);
				
		        mMediaPlayer = new MediaPlayer();
		        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		        mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		        afd.close();
		        mMediaPlayer.setLooping(true);
		        mMediaPlayer.prepareAsync();
		        mMediaPlayer.setOnPreparedListener(this);
				
				mInited = false;
			} 
			catch (Exception e) 
			{
				Log.e("JAVA", e.getMessage());
			}
		}
	}
	
	public void release()
	{
		if( mMediaPlayer != null )
		{
			mMediaPlayer.release();
		}
		
		mMediaPlayer = null;
		
		mInited = false;
	}
	
	public void start()
	{
		// When other audio is already playing, nothing changes, not even mPlaying.
		if( !mAudioMgr.isMusicActive() )
		{
			mPlaying = true;
			
			if( mMediaPlayer == null || !mInited )
			{
				// No prepared player yet, or a stopped one, so reloading lets onPrepared start it
				// because mPlaying is now true.
				reload();
			}
			else
			{
				mMediaPlayer.start();
			}
			
			Log.i("JAVA", "music start");
		}
	}
	
	public void stop()
	{
		mPlaying = false;
		
		if( mMediaPlayer != null && mInited )
		{
			mMediaPlayer.stop();
			// A stopped player must be prepared again, so the next start reloads it.
			mInited = false;
		}
		
		Log.i("JAVA", "music stop");
	}
	
	public void pause()
	{
		mPlaying = false;
		
		// mInited stays true here, so a later start resumes this same player without reloading.
		if( mMediaPlayer != null && mInited )
		{
			mMediaPlayer.pause();
		}
	}
	
	public void setVolume( float volume )
	{
		// Before preparation only the stored value changes.
		if( mMediaPlayer != null && mInited )
		{
			mMediaPlayer.setVolume(volume, volume);
		}
		
		mVolume = volume;
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		mInited = true;
		
		if( mPlaying )
		{
			mMediaPlayer.start();
		}
		else
		{
			// A stop or pause that arrived during preparation wins: the player is stopped and
			// marked unprepared, so the next start reloads it.
			mMediaPlayer.stop();
			mInited = false;
		}
		
		setVolume(mVolume);
	}
}
