/*
 * Runs the app under Robolectric as a launcher rather than a check. It builds WelcomeActivity,
 * follows it into MainActivity with the inherited home helper, and prints the hot-stock list and
 * the recommended-clip list read from the home adapters. snapshot saves a PNG of each screen. The
 * class-level Config fixes a landscape 960x540 dp screen, and NATIVE graphics mode makes the views
 * draw real pixels into the bitmaps.
 */
package com.tv189.gplz.ott;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tv189.gplz.ott.data.model.StockDataInfo;
import com.tv189.gplz.ott.data.model.StockVideoInfo;
import com.tv189.gplz.ott.ui.MainActivity;
import com.tv189.gplz.ott.ui.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tv.aniu.app.dzlc.ott.R;

/**
 * The start (not a test): starts the backend replacement, launches the app at WelcomeActivity,
 * follows it into MainActivity, prints what the home screen shows and writes a PNG of each screen
 * (target/welcome.png, target/home.png).
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome image is taken right after setup, before home(welcome) follows on to the
		// next screen.
		snapshot(welcome, "target/welcome.png");
		MainActivity home = home(welcome);
		System.out.println("== " + home.getString(R.string.app_name) + " home screen ==");
		ListView hot = (ListView) home.findViewById(R.id.list_rmgp);
		System.out.println("热门股票:");
		// Rows are read through the adapter rather than the ListView's children, so every item is
		// printed even if not all of them are laid out on screen.
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			StockDataInfo stock = (StockDataInfo) hot.getAdapter().getItem(i);
			System.out.println("  " + stock.getStockCode() + " " + stock.getStockName());
		}
		ListView reco = (ListView) home.findViewById(R.id.list_ggtop);
		// The heading for the recommended list is the text of the index_reco view, so the printed
		// label matches what the screen shows.
		System.out.println(((TextView) home.findViewById(R.id.index_reco)).getText() + ":");
		for (int i = 0; i < reco.getAdapter().getCount(); i++) {
			System.out.println("  " + ((StockVideoInfo) reco.getAdapter().getItem(i)).getTitle());
		}
		snapshot(home, "target/home.png");
	}

	/**
	 * Draws the window's decor view into an ARGB_8888 bitmap of the view's current size and writes
	 * it as a PNG. The view must already be laid out, because a zero width or height makes
	 * Bitmap.createBitmap throw. The quality value 100 has no effect for PNG, which is lossless.
	 */
	static void snapshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + file);
	}
}
