/*
 * Checks the music player the activity builds: every track reports a 1000 ms length and no
 * preparation delay, and the create listener captures the MediaPlayer and its shadow so each test
 * can follow its state.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The music player as the native host reaches it, through the activity. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest extends EngineTest {
	private MediaPlayer mediaPlayer;
	private ShadowMediaPlayer player;
	private MusicPlayer music;

	@Before
	public void prepareAnyTrack() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			mediaPlayer = created;
			player = shadow;
			// EMULATE makes a call in a wrong state act as on a device instead of being ignored.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		music = start().getMusicPlayer();
	}

	@Test
	public void loadedTrackLoopsAndStartsWhenReady() {
		music.load("music.ogg");
		music.setVolume(0.5f);
		// load prepares asynchronously; the prepared callback runs only when idle() runs the main
		// looper, and playback starts there with looping on and the volume set earlier.
		assertEquals(State.PREPARING, player.getState());
		idle();
		assertEquals(State.STARTED, player.getState());
		assertTrue(mediaPlayer.isLooping());
		assertEquals(0.5f, player.getLeftVolume(), 0);
		controller.pause();
		assertEquals(State.PAUSED, player.getState());
		controller.resume();
		assertEquals(State.STARTED, player.getState());
		music.setVolume(0.25f);
		assertEquals(0.25f, player.getRightVolume(), 0);
	}

	@Test
	public void stopOrPauseBeforeReadyKeepsItSilentUntilStarted() {
		music.load("music.ogg");
		music.pause();
		idle();
		// A pause before the track is ready leaves it stopped once preparation ends, and a later
		// start() plays it after idle().
		assertEquals(State.STOPPED, player.getState());
		music.start();
		idle();
		assertEquals(State.STARTED, player.getState());
	}

	@Test
	public void stopAfterReadyStopsAndStartPlaysAgain() {
		music.load("music.ogg");
		idle();
		music.stop();
		assertEquals(State.STOPPED, player.getState());
		music.start();
		idle();
		assertEquals(State.STARTED, player.getState());
	}

	@Test
	public void endOfTheActivityReleasesThePlayer() {
		music.load("music.ogg");
		idle();
		controller.pause().stop().destroy();
		// onDestroy releases the player, which Robolectric shows as END.
		assertEquals(State.END, player.getState());
	}
}
