/*
 * Exercises the home flow end to end in Robolectric. It covers the welcome login that fills
 * GlobalData, the two home lists and the live video behind them, and the live player's key
 * handling. It also covers a recommended clip, the update dialog and the UpdateService download,
 * the exit confirmation and the options menu. Most tests start from startHome and then follow
 * whichever activity the screen starts. GlobalData and SystemConfig.CLIENTTYPE are static state
 * shared by every test, so the tests that depend on them clear the fields first or restore them in
 * finally.
 */
package com.tv189.gplz.ott.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.tv189.gplz.ott.AppTestBase;
import com.tv189.gplz.ott.config.SystemConfig;
import com.tv189.gplz.ott.data.UpdateService;
import com.tv189.gplz.ott.data.model.StockDataInfo;
import com.tv189.gplz.ott.data.service.GlobalData;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import tv.aniu.app.dzlc.ott.R;

/** Start-up, the home lists, live, recommended clips, update, exit, menu. */
public class HomeScreenTest extends AppTestBase {
	/**
	 * Both the home video view and the live player are expected to play this low-quality live
	 * address.
	 */
	static final String LIVE_LOW = "rtsp://mobileapi.vendor.example/live/finance_360p";

	@Test
	public void startupLogsInStoresLiveAddressesAndOpensHome() throws Exception {
		GlobalData global = GlobalData.getInstance();
		// These fields are cleared first, so the assertions below can only pass if the login fills
		// them in again.
		global.setUid(null);
		global.setBind(null);
		global.setUserType(null);
		global.setLowQualityUrl(null);
		global.setHighQualityUrl(null);
		startHome();
		// The token and uid are checked by their shape (32 characters, a number above 10000), not
		// by exact value.
		assertEquals(32, global.getAppToken().length());
		assertTrue(Integer.parseInt(global.getUid()) > 10000);
		assertEquals("13800000000", global.getBind());
		assertEquals("1", global.getUserType());
		assertEquals("rtsp://mobileapi.vendor.example/live/finance_720p", global.getHighQualityUrl());
		assertEquals(LIVE_LOW, global.getLowQualityUrl());
	}

	@Test
	public void splashAnimatesAndARefusedLoginShowsTheErrorAndOkCloses() throws Exception {
		String served = SystemConfig.CLIENTTYPE;
		// With client type 9 the backend refuses the login with code 1001. The saved value is put
		// back in finally so that later tests log in normally.
		SystemConfig.CLIENTTYPE = "9";
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			ImageView light = (ImageView) welcome.findViewById(R.id.image_light);
			// The splash counts as animated once the light drawable reaches level 2 and the third
			// loading button is checked.
			waitFor("the splash animation", () -> light.getDrawable().getLevel() == 2);
			assertEquals(R.id.loading3, ((RadioGroup) welcome.findViewById(R.id.loadinggroup)).getCheckedRadioButtonId());
			Dialog error = dialogTitled("登录失败提示");
			assertTrue(text(error, R.id.tv_content).contains("不支持的终端类型:9(1001)"));
			error.findViewById(R.id.btn_OK).performClick();
			// OK on the login error finishes the welcome screen without starting home.
			assertTrue(welcome.isFinishing());
			assertNull(shadowOf(welcome).getNextStartedActivity());
		} finally {
			SystemConfig.CLIENTTYPE = served;
		}
	}

	@Test
	public void homeListsHotStocksAndRecommendedClipsOverTheLiveVideo() throws Exception {
		MainActivity home = startHome();
		ListView hot = (ListView) home.findViewById(R.id.list_rmgp);
		assertEquals(3, hot.getAdapter().getCount());
		assertEquals("000001", ((StockDataInfo) hot.getAdapter().getItem(1)).getStockCode());
		assertEquals("平安银行", text(hot.getAdapter().getView(1, null, hot), R.id.stockname));
		assertEquals("个股精评", text(home, R.id.index_reco));
		ListView reco = (ListView) home.findViewById(R.id.list_ggtop);
		assertEquals(4, reco.getAdapter().getCount());
		assertEquals("个股分析 第1期", text(reco.getAdapter().getView(0, null, reco), R.id.tv_title));
		// The live preview on home plays the low-quality address stored during login.
		assertEquals(LIVE_LOW, shadowOf(home.myVideoView).getVideoURIString());
	}

	@Test
	public void liveOpensThePlayerThatPausesRestartsAndLeaves() throws Exception {
		MainActivity home = startHome();
		home.findViewById(R.id.imgbtn_live).performClick();
		LivePlayerActivity live = follow(home, LivePlayerActivity.class);
		assertEquals(LIVE_LOW, shadowOf(live.videoView).getVideoURIString());
		assertEquals(View.INVISIBLE, live.mediaController.getVisibility());
		// DPAD_CENTER toggles playback, so the first press pauses and the second starts again.
		// BACK then finishes the player.
		live.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(ShadowVideoView.PAUSE, shadowOf(live.videoView).getCurrentVideoState());
		live.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(ShadowVideoView.START, shadowOf(live.videoView).getCurrentVideoState());
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
	}

	@Test
	public void recommendedClipPlaysItsAddress() throws Exception {
		MainActivity home = startHome();
		clickItem((ListView) home.findViewById(R.id.list_ggtop), 0);
		LivePlayerActivity player = follow(home, LivePlayerActivity.class);
		assertEquals("https://mobileapi.vendor.example:8082/media/gufx001.mp4", player.url);
	}

	@Test
	public void forcedUpdateClosesHomeWhenCancelled() throws Exception {
		MainActivity home = startHome();
		AlertDialog update = updateDialog();
		// The dialog offers version 1.2 and hides its negative button, which leaves no way to skip
		// the update. Cancelling it must then finish home.
		assertTrue(shadowOf(update).getMessage().toString().contains("版本号 1.2"));
		assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		update.cancel();
		waitFor("home to close", home::isFinishing);
	}

	@Test
	public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		// Setting the installed versionName to 1.1 before startup gives the first update dialog a
		// negative button that can be clicked to dismiss it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		MainActivity home = startHome();
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Resetting the recorded dialogs makes updateDialog wait for the dialog opened by the
		// check-version button instead of returning the one just dismissed.
		ShadowAlertDialog.reset();
		home.findViewById(R.id.btn_check_version).performClick();
		updateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertFalse(home.isFinishing());
		Intent start = shadowOf(home).getNextStartedService();
		// Robolectric does not run the service by itself, so it is built from the captured start
		// intent and given one start command by hand.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// The installer intent is read from the application's shadow rather than home's, because
		// it is started outside the activity.
		waitFor("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Opening the downloaded file as a zip and finding assets/version.txt shows that an actual
		// APK was written, not only that an intent was sent.
		ZipFile apk = new ZipFile(new File(install[0].getData().getPath()));
		assertTrue(apk.getEntry("assets/version.txt") != null);
		apk.close();
		assertTrue(UpdateService.INSTALL_APK_URL.endsWith("/apk/dzlc_ott_1.2.apk"));
	}

	@Test
	public void exitAsksAndClosesEveryScreen() throws Exception {
		MainActivity home = startHome();
		home.onBackPressed();
		// Cancel on the exit prompt keeps home open. Later, OK on the prompt from the grid's quit
		// button finishes both the grid and home.
		dialogTitled("退出提示").findViewById(R.id.btn_Cancel).performClick();
		assertFalse(home.isFinishing());
		home.findViewById(R.id.imgbtn_bk).performClick();
		StockGridActivity grid = follow(home, StockGridActivity.class);
		grid.findViewById(R.id.btn_quit).performClick();
		dialogTitled("退出提示").findViewById(R.id.btn_OK).performClick();
		assertTrue(grid.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeHasTheOptionsMenu() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(home);
		assertTrue(home.onCreateOptionsMenu(menu));
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle());
	}

	/**
	 * Waits until the latest AlertDialog exists and is showing, then returns it. A dialog left
	 * over from earlier in the test still counts unless ShadowAlertDialog.reset is called first.
	 */
	private static AlertDialog updateDialog() throws Exception {
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
