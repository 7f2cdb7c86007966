/*
 * A base activity that adds each instance to a static list in onCreate and removes it in
 * onDestroy, so exit() can finish every activity still registered.
 */
package com.tv189.gplz.ott.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类，记录打开的页面，exit() 关闭应用的全部页面
 */
public class BaseActivity extends Activity {

	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 退出应用：关闭所有打开的页面
	 */
	protected void exit() {
		// The loop runs over a copy, so a change to the list while activities finish cannot
		// disturb it.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
