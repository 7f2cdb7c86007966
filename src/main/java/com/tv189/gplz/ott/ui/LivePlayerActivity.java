/*
 * Plays one video stream full-screen. onCreate reads the stream address and a live flag from the
 * launching intent's extras, gives the address to the VideoView with a MediaController attached,
 * and starts playback at once. After that, remote keys pause, resume or leave the screen, and the
 * completion listener closes the screen when the stream ends.
 */
package com.tv189.gplz.ott.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.tv189.gplz.utils.SafeUtils;

import tv.aniu.app.dzlc.ott.R;

public class LivePlayerActivity extends BaseActivity {
	VideoView videoView;
	MediaController mediaController;

	private SeekBar seekBar;
	private boolean isLive =false;
	String url = "";

	@SuppressWarnings("unused")
	private MediaPlayer.OnCompletionListener completeListener = null;

	View.OnClickListener videoControListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("test");

		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_player3);
		videoView = (VideoView) this.findViewById(R.id.videoview);
		mediaController = new MediaController(this, false);
		Intent tmpintent = this.getIntent();
		if (tmpintent != null) {
			Bundle tmpbundle = tmpintent.getExtras();
			if (tmpbundle != null) {
				url = SafeUtils.getString(tmpbundle.getString("url"));
				isLive = tmpbundle.getBoolean("isLive");
			}
		}
		videoView.setVideoURI(Uri.parse(url));
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.start();
		// playCompletListener is a field initialised during construction, so it is already set by
		// the time onCreate reaches this call.
		videoView.setOnCompletionListener(playCompletListener);
		if (isLive) {
			mediaController.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = event.getKeyCode();
		switch (key) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				// Resuming sets the URI again before start, so playback reopens the stream from
				// its beginning instead of continuing from the paused position.
				videoView.setVideoURI(Uri.parse(url));
				videoView.start();
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			videoView.stopPlayback();
			finish();
			break;

		default:
			break;
		}
		// Returning false leaves every key unconsumed, so the framework's default handling also
		// runs after this switch.
		return false;
	}

	MediaPlayer.OnCompletionListener playCompletListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			finish();
		}
	};

	/**
	 * Only replaces the source; nothing here calls start, so the caller must start playback.
	 */
	public void play(String url) {
		videoView.setVideoURI(Uri.parse(url));
	}

}
