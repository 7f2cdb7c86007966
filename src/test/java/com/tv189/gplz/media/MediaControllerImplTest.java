/*
 * Drives MediaControllerImpl over a Robolectric VideoView with a 600000 ms duration and checks the
 * expected stepping arithmetic. Speed 2 jumps 20 s per click and scans 20 s per second, and speed
 * 4 jumps 40 s and scans 40 s per second. Stepping stops 10 s from either end, and the bar hides
 * once its timeout passes. Time moves only when tick idles the main looper.
 */
package com.tv189.gplz.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.aniu.app.dzlc.ott.R;

/** MediaControllerImpl on a VideoView. */
@RunWith(RobolectricTestRunner.class)
public class MediaControllerImplTest {

	/**
	 * From 100000: a speed-2 click reaches 120000 and a speed-4 click reaches 160000, and five
	 * seconds at 40 s per second reach 360000.
	 */
	@Test
	public void pausesPlaysAndStepsForwardAndBack() {
		MediaControllerImpl controller = controllerAt(100000);
		VideoView video = (VideoView) controller.mPlayer;
		ImageButton pause = (ImageButton) controller.findViewById(R.id.pause);
		assertEquals(R.drawable.mediaplayer_icon_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
		pause.performClick();
		assertEquals(false, video.isPlaying());
		assertEquals(R.drawable.mediaplayer_icon_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
		pause.performClick();
		assertEquals(true, video.isPlaying());

		View ffwd = controller.findViewById(R.id.ffwd);
		ffwd.performClick();
		assertEquals(120000, video.getCurrentPosition());
		ffwd.performClick();
		assertEquals(160000, video.getCurrentPosition());
		assertEquals(R.drawable.mediaplayer_icon_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
		// While stepping, the bar stays visible past the 3000 ms timeout, and the icon shows play.
		tick(5);
		assertEquals(360000, video.getCurrentPosition());
		assertEquals(View.VISIBLE, controller.getVisibility());

		// This pause click must stop stepping and resume playback. The position stays at 360000,
		// and the bar hides within five seconds.
		pause.performClick();
		tick(5);
		assertEquals(360000, video.getCurrentPosition());
		assertEquals(true, video.isPlaying());
		assertEquals(View.GONE, controller.getVisibility());

		// Rewinding jumps 20 s to 340000, then loses another 40 s over two seconds, reaching
		// 300000.
		controller.findViewById(R.id.rew).performClick();
		assertEquals(340000, video.getCurrentPosition());
		tick(2);
		assertEquals(300000, video.getCurrentPosition());
	}

	/**
	 * Forward from 570000 stops at 590000, 10 s before the 600000 end. Rewind from 30000 stops at
	 * 10000, and the bar hides in both cases.
	 */
	@Test
	public void steppingStopsAtEitherEndAndTheControlsHideAgain() {
		MediaControllerImpl controller = controllerAt(570000);
		VideoView video = (VideoView) controller.mPlayer;

		controller.findViewById(R.id.ffwd).performClick();
		tick(5);
		assertEquals(590000, video.getCurrentPosition());
		assertEquals(View.GONE, controller.getVisibility());

		video.seekTo(30000);
		controller.findViewById(R.id.rew).performClick();
		tick(5);
		assertEquals(10000, video.getCurrentPosition());
		assertEquals(View.GONE, controller.getVisibility());
	}

	/**
	 * Forward speeds double from 2 to 32, then wrap to 2. A press in the opposite direction first
	 * returns to 0 before moving the other way.
	 */
	@Test
	public void speedsDoubleUpTo32ThenWrapAndTheOtherDirectionStops() {
		MediaControllerImpl controller = new MediaControllerImpl(Robolectric.buildActivity(Activity.class).setup().get(), null);
		int[] forward = { 2, 4, 8, 16, 32, 2 };
		for (int speed : forward) {
			assertEquals(speed, controller.nextSpeed());
		}
		assertEquals(0, controller.preSpeed());
		assertEquals(-2, controller.preSpeed());
		assertEquals(-4, controller.preSpeed());
		assertEquals(0, controller.nextSpeed());
	}

	/** A controller on a started ten-minute video at this position. */
	private static MediaControllerImpl controllerAt(int position) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VideoView video = new VideoView(activity);
		shadowOf(video).setDuration(600000);
		video.start();
		video.seekTo(position);
		MediaControllerImpl controller = new MediaControllerImpl(activity, null);
		activity.setContentView(controller);
		controller.setMediaPlayer(video);
		return controller;
	}

	private static void tick(int seconds) {
		// Advances the main looper's virtual clock, which runs any delayed posts that fall due,
		// such as the 3000 ms fade-out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
