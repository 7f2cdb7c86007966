/*
 * Calls BillingInterceptorImpl.authorize from the home screen with an intent for
 * StockSearchActivity, once for a token the backend replacement treats as unpaid and once after
 * BackendServer.markPaid flags the app token. In the unpaid case a subscribe dialog must appear,
 * its OK must lead to a refusal, and no activity may start. In the paid case the requested screen
 * must open.
 */
package com.tv189.gplz.ott.data;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.tv189.gplz.ott.AppTestBase;
import com.tv189.gplz.ott.data.service.GlobalData;
import com.tv189.gplz.ott.ui.MainActivity;
import com.tv189.gplz.ott.ui.StockSearchActivity;
import com.tv189.gplz.stubs.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tv.aniu.app.dzlc.ott.R;

/** The billing check before a screen opens. */
public class BillingInterceptorTest extends AppTestBase {

	@Test
	public void unpaidGetsTheSubscribeDialogAndTheRefusal() throws Exception {
		MainActivity home = startHome();
		new BillingInterceptorImpl().authorize(home, new Intent(home, StockSearchActivity.class));
		// A one-element array lets the lambda pass the dialog it found back out, because a lambda
		// can only capture effectively final locals.
		Dialog[] subscribe = new Dialog[1];
		waitFor("the subscribe dialog", () -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			Button ok = latest == null ? null : (Button) latest.findViewById(R.id.btn_OK);
			subscribe[0] = latest;
			// The OK button's text is checked as well as the dialog being shown, so another dialog
			// that happens to be the latest is not mistaken for the subscribe one.
			return latest != null && latest.isShowing() && ok != null && ok.getText().toString().equals("订购");
		});
		subscribe[0].findViewById(R.id.btn_OK).performClick();
		assertTrue(text(dialogTitled("订购提示"), R.id.tv_content).contains("原因：计费服务未开通，暂时无法订购"));
		// A refused authorization must leave no started activity behind.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void paidOpensTheScreen() throws Exception {
		MainActivity home = startHome();
		// The token is marked paid before authorize runs, and that is what switches the outcome to
		// opening the screen.
		BackendServer.markPaid(GlobalData.getInstance().getAppToken());
		new BillingInterceptorImpl().authorize(home, new Intent(home, StockSearchActivity.class));
		follow(home, StockSearchActivity.class);
	}
}
