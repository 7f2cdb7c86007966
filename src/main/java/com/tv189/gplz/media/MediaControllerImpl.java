/*
 * Turns rewind and fast-forward into repeating step seeks. A click changes the signed speed
 * through preSpeed or nextSpeed, seeks once, and posts a tick. The handler then seeks again every
 * second until speed is 0. The shared speed also drives the pause button, which ends stepping
 * instead of toggling playback, and it keeps hide from closing the controller.
 */
package com.tv189.gplz.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import tv.aniu.app.dzlc.ott.R;

public class MediaControllerImpl extends
		MediaController {
	
	private static final int MSG_NEXT = 10001; 
	private static final int MSG_PRE = 10002; 
	/**
	 * Each message seeks by speed*base seconds from the current position and re-posts itself every
	 * second: MSG_NEXT forward, MSG_PRE backward. It stops when speed returns to 0, or resets speed
	 * to 0 when the next step would leave the media.
	 */
	private Handler handler = new Handler(){
		

	    @Override
	    public void handleMessage(Message msg) {

		if (mPlayer != null) {
			int pos = mPlayer.getCurrentPosition();
			switch (msg.what) {
				case MSG_NEXT:
					if(speed ==0){
						removeMessages(MSG_NEXT);
						removeMessages(MSG_PRE);
						return;
					}
					// With speed 4 and base 10 this adds 40000 ms per tick.
					pos += speed * 1000*base;
					if (pos < mPlayer.getDuration()) {
						mPlayer.seekTo(pos);
						handler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
					} else {
						speed = 0;
						show();
					}
					break;
				case MSG_PRE:
					if(speed ==0){
						removeMessages(MSG_NEXT);
						removeMessages(MSG_PRE);
						return;
					}
					pos += (speed * 1000*base);
					if (pos > 0) {
						mPlayer.seekTo(pos);
						handler.sendEmptyMessageDelayed(MSG_PRE, 1000);
					} else {
						speed = 0;
						show();
					}
					break;
			}
		}

	    }
	};

	
	/**
	 * Signed step multiplier: 0 stops stepping, a positive value steps forward and a negative
	 * value steps back.
	 */
	int speed = 0;
	/**
	 * Seconds per speed unit, so one step moves speed*base*1000 ms.
	 */
	int base = 10;
	
	
	
	public MediaControllerImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(mTouchListener);
	}

	@Override
	protected void doPauseResume() {
		// Pressing pause while stepping only stops the ticks and leaves playback state as it was.
		if(speed!=0){
			speed =0;
			handler.removeMessages(MSG_NEXT);
			handler.removeMessages(MSG_PRE);
			updatePausePlay();
		}else
		super.doPauseResume();
	}
	/**
	 * Forward speeds run 2, 4, 8, 16, 32, then 64 exceeds 32 and wraps to 2. From any backward
	 * speed it returns 0, which stops rewinding.
	 */
	int nextSpeed() {
		if (speed < 0) {
			speed = 0;
		} else if (speed >= 0) {
			if (speed == 0) {
				speed = 2;
			} else {
				speed *= 2;
				if (speed > 32) {
					speed = 2;
				}
			}

		}
		return speed;
	}

	/**
	 * Mirror of nextSpeed: -2 down to -32, then -64 wraps to -2. A forward speed returns 0.
	 */
	int preSpeed() {
		if (speed > 0) {
			speed = 0;
		} else if (speed <= 0) {
			if (speed == 0) {
				speed = -2;
			} else {
				speed *= 2;
				if (speed < -32) {
					speed = -2;
				}
			}

		}
		return speed;
	}
	
	@Override
	protected void updatePausePlay() {
		if (mRoot == null || mPauseButton == null || mPlayer == null)
			return;

		// While stepping, the icon shows play whatever the player state.
		if (speed != 0) {
			mPauseButton.setImageResource(R.drawable.mediaplayer_icon_play);
		} else {
			if (mPlayer.isPlaying())
				mPauseButton.setImageResource(R.drawable.mediaplayer_icon_pause);
			else
				mPauseButton.setImageResource(R.drawable.mediaplayer_icon_play);
		}
	}

	@Override
	public void initControllerView(View v) {
		super.initControllerView(v);
		// Rewind and fast-forward step with this class's listeners.
		mRewButton.setOnClickListener(mRewListener);
		mFfwdButton.setOnClickListener(mFfwdListener);
	}

	private View.OnClickListener mRewListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer == null) {
				return;
			}

			int pos = mPlayer.getCurrentPosition();
			preSpeed();
			// If preSpeed returned 0, nothing is posted; a queued MSG_NEXT then sees speed 0 on
			// its tick and clears both messages.
			if(speed !=0){
				pos += speed * 1000*base; // milliseconds
				mPlayer.seekTo(pos);
				setProgress();
					// Clearing both kinds first leaves a single tick chain after each click.
					handler.removeMessages(MSG_NEXT);
					handler.removeMessages(MSG_PRE);
					handler.sendEmptyMessageDelayed(MSG_PRE, 1000);
				
				show();
			}
		}
	};

	private View.OnClickListener mFfwdListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer == null) {
				return;
			}

			int pos = mPlayer.getCurrentPosition();
			nextSpeed();
			if(speed!=0){
				pos += speed * 1000*base; // milliseconds
				mPlayer.seekTo(pos);
				setProgress();
				handler.removeMessages(MSG_NEXT);
				handler.removeMessages(MSG_PRE);
				handler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
				show();
			}
			
		}
	};

	@Override
	public void hide() {
		// The controller cannot hide while stepping; the handler calls show when stepping reaches
		// either end.
		if (speed == 0)
			super.hide();
	}
	
	

}
