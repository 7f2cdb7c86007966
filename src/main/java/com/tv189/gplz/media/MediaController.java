/*
 * A playback control bar that drives a MediaPlayerControl. setMediaPlayer inflates the layout once
 * and wires the pause button, whose click toggles playback and shows the bar again. show makes the
 * bar visible, refreshes the seek bar and the pause icon, and reschedules the fade-out runnable so
 * the bar hides after DEFAULT_TIMEOUT ms. hide cancels that runnable. Call setMediaPlayer before
 * the pause button can be clicked, because doPauseResume reads mPlayer directly.
 */
package com.tv189.gplz.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;

import tv.aniu.app.dzlc.ott.R;

/**
 * 播放控制条：暂停/播放、快退、快进与进度条，布局为 R.layout.media_controller
 */
public class MediaController extends FrameLayout {
	private static final int DEFAULT_TIMEOUT = 3000;

	protected MediaPlayerControl mPlayer;
	protected View mRoot;
	protected ImageButton mPauseButton;
	protected ImageButton mRewButton;
	protected ImageButton mFfwdButton;
	private SeekBar mProgress;

	/**
	 * A single shared instance lets removeCallbacks cancel exactly the hide that show posted
	 * earlier.
	 */
	private final Runnable mFadeOut = new Runnable() {
		public void run() {
			hide();
		}
	};

	/**
	 * 按下时切换控制条的显示
	 */
	protected View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (getVisibility() == View.VISIBLE) {
					hide();
				} else {
					show();
				}
			}
			// Returning false leaves the event unconsumed, so the view's other touch handling
			// still runs.
			return false;
		}
	};

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 绑定播放器，首次调用时加载控制条布局
	 */
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		// The layout is inflated only on the first call; a later player reuses the same buttons
		// and seek bar.
		if (mRoot == null) {
			mRoot = inflate(getContext(), R.layout.media_controller, this);
			initControllerView(mRoot);
		}
		updatePausePlay();
	}

	public void initControllerView(View v) {
		mPauseButton = (ImageButton) v.findViewById(R.id.pause);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doPauseResume();
				show();
			}
		});
		mRewButton = (ImageButton) v.findViewById(R.id.rew);
		mFfwdButton = (ImageButton) v.findViewById(R.id.ffwd);
		mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		// A maximum of 1000 makes the seek bar position per-mille of the duration.
		mProgress.setMax(1000);
	}

	protected void doPauseResume() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	protected void updatePausePlay() {
		if (mRoot == null || mPauseButton == null || mPlayer == null)
			return;
		mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.mediaplayer_icon_pause
				: R.drawable.mediaplayer_icon_play);
	}

	/**
	 * 按播放位置更新进度条，返回当前位置（毫秒）
	 */
	protected int setProgress() {
		if (mPlayer == null || mProgress == null)
			return 0;
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// An unknown or zero duration leaves the bar unchanged, which avoids dividing by zero.
		if (duration > 0) {
			// The long multiply avoids int overflow. For example, position 30000 and duration
			// 600000 give 1000*30000/600000 = 50.
			mProgress.setProgress((int) (1000L * position / duration));
		}
		return position;
	}

	/**
	 * 显示控制条，DEFAULT_TIMEOUT 毫秒后自动隐藏
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		setProgress();
		updatePausePlay();
		// Removing the pending hide before posting keeps only one timer, so each show restarts the
		// full 3000 ms.
		removeCallbacks(mFadeOut);
		postDelayed(mFadeOut, DEFAULT_TIMEOUT);
	}

	public void hide() {
		removeCallbacks(mFadeOut);
		setVisibility(View.GONE);
	}
}
