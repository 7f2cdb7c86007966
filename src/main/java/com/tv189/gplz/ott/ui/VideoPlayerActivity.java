/*
 * Plays one video full screen from the "url" intent extra with a hidden MediaController, and
 * finishes when the video completes. Playback is stopped in both onPause and onStop. onRestart
 * sets the URI again through play(url) before calling start(), because stopPlayback releases the
 * player.
 */
package com.tv189.gplz.ott.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.tv189.gplz.utils.SafeUtils;

import tv.aniu.app.dzlc.ott.R;

public class VideoPlayerActivity extends BaseActivity {

	VideoView videoView;
	MediaController mediaController;
	String url = "";
	private MediaPlayer.OnCompletionListener completeListener = null; 
	private Button btn_pause;
	private SeekBar skbProgress;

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
		// Window features must be requested before setContentView, so this comes ahead of the
		// layout.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_player3);

		videoView = (VideoView) findViewById(R.id.videoview);

		// 使用自带的控制条
		mediaController = new MediaController(this, false);

		// The controller is attached below but stays invisible, so no on-screen playback bar
		// appears.
		mediaController.setVisibility(View.INVISIBLE);

		Intent tmpintent = getIntent();
		if (tmpintent!=null)
		{
			Bundle tmpbundle = tmpintent.getExtras();
			if (tmpbundle!=null)
			{
				url = SafeUtils.getString(tmpbundle.getString("url"));
			}
		}
		
		videoView.setVideoURI(Uri.parse(url));
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.start();
		// When the video ends, the listener finishes the activity and returns to whatever started
		// it.
		videoView.setOnCompletionListener(playCompletListener);
	}

	
	//当视频播放结束后触发的事监听器
	MediaPlayer.OnCompletionListener playCompletListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			finish();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped on pause; onRestart starts it again.
		videoView.stopPlayback();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// play only sets the URI, and the VideoView then plays from the beginning; start() is
		// still needed to begin playback.
		play(url);
		videoView.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		videoView.stopPlayback();
	}

	/**
	 * The parameter shadows the field, so passing another URL here does not change what onRestart
	 * replays.
	 */
	public void play(String url) {
		Uri uri = Uri.parse(url);
		videoView.setVideoURI(uri);
	}
}
