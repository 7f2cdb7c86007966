package com.tv189.gplz.ott;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tv189.gplz.ott.ui.MainActivity;
import com.tv189.gplz.ott.ui.WelcomeActivity;
import com.tv189.gplz.stubs.BackendServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.aniu.app.dzlc.ott.R;

/** Starts the backend replacement and drives the app's screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Runs once per test class, before any of its tests.
		BackendServer.start();
	}

	/** Runs the main looper (10 ms a step) while background tasks finish, until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// A 20 s real-time cap. The condition is first checked after a 10 ms looper step, even if
		// it is already true.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Fake looper time lets posted and delayed main-thread work run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// A real sleep so background threads can make progress between checks.
			Thread.sleep(10);
		}
	}

	/** Waits for the activity that `from` starts next, checks its class and starts it. */
	public static <T extends Activity> T follow(final Activity from, Class<T> expected) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Takes the started intent off the queue; null until the activity starts one.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Assumes an explicit intent; a missing component throws here.
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** Launches WelcomeActivity, follows it into MainActivity and waits for both home lists. */
	public static MainActivity startHome() throws Exception {
		return home(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	/** Follows a launched WelcomeActivity into MainActivity and waits for both home lists. */
	public static MainActivity home(WelcomeActivity welcome) throws Exception {
		final MainActivity home = follow(welcome, MainActivity.class);
		waitFor("the home lists", new Callable<Boolean>() {
			public Boolean call() {
				// Both lists need at least one item.
				return count(home, R.id.list_rmgp) > 0 && count(home, R.id.list_ggtop) > 0;
			}
		});
		return home;
	}

	public static int count(Activity activity, int listId) {
		// The list must already have an adapter.
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}

	/** Waits for a shown DialogUtils-style dialog with this title and returns the newest. */
	public static Dialog dialogTitled(final String title) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor("a dialog titled " + title, () -> {
			// Keeps the last match in iteration order. Dialogs that are hidden or have no tv_title
			// are skipped.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				View titleView = dialog.findViewById(R.id.tv_title);
				if (dialog.isShowing() && titleView != null && title.equals(((TextView) titleView).getText().toString())) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static String text(Object where, int id) {
		// Anything that is neither a Dialog nor a View is cast to Activity and throws if it is not
		// one.
		View view = where instanceof Dialog ? ((Dialog) where).findViewById(id)
				: where instanceof View ? ((View) where).findViewById(id) : ((Activity) where).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	public static void clickItem(AdapterView<?> list, int position) {
		// A fresh row view is built, and the position is passed as the item id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The width of the bitmap an image view shows, 0 while it shows none. */
	public static int loadedWidth(ImageView view) {
		// A drawable that is not a bitmap, or has no bitmap, counts as 0.
		Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return bitmap == null ? 0 : bitmap.getWidth();
	}
}
