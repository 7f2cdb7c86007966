/*
 * A VideoView that, after the superclass handles a size change, calls the registered listener's
 * doMyThings. The listener receives no sizes and must query the view itself.
 */
package com.tv189.gplz.ott.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 尺寸变化时通知监听器的 VideoView
 */
public class MyVideoView extends VideoView {

	private MySizeChangeLinstener mySizeChangeLinstener;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener mySizeChangeLinstener) {
		this.mySizeChangeLinstener = mySizeChangeLinstener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, only the base size handling runs.
		if (mySizeChangeLinstener != null) {
			mySizeChangeLinstener.doMyThings();
		}
	}

	public interface MySizeChangeLinstener {
		public void doMyThings();
	}
}
