/*
 * Exercises both image loaders, HttpRequestUtil, BaseXmlParser, CommonErrorHandler and SafeUtils
 * against the stub backend that AppTestBase starts. Background work is observed through waitFor,
 * which pumps the main looper until a condition holds. The assertions check only visible results:
 * bitmap widths on views, adapter refresh counts, response text, parsed href values, error-code
 * verdicts and formatted strings.
 */
package com.tv189.gplz.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.tv189.gplz.common.handler.BaseXmlParser;
import com.tv189.gplz.common.util.HttpRequestUtil;
import com.tv189.gplz.common.util.imageloader.ImageLoader;
import com.tv189.gplz.common.util.imageloader.ImageLoader2;
import com.tv189.gplz.ott.AppTestBase;
import com.tv189.gplz.ott.data.service.CommonErrorHandler;
import com.tv189.gplz.stubs.BackendServer;
import com.tv189.gplz.utils.SafeUtils;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Scanner;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.xml.sax.Attributes;

/** ImageLoader's background loading, ImageLoader2, HttpRequestUtil, BaseXmlParser, CommonErrorHandler and SafeUtils. */
public class PublicUtilitiesTest extends AppTestBase {

	/**
	 * ImageLoader2 is expected to put a 612-px-wide bitmap on a plain view when given the TV size
	 * suffix. When given an adapter, it is expected to refresh that adapter exactly once after the
	 * first download.
	 */
	@Test
	public void imageLoader2LoadsIntoAViewWithASizeSuffixAndIntoAnAdapter() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		ImageLoader2.loadImage(activity, view, null, BackendServer.HOST + "/img/poster/wide.png", ImageLoader2.SIZE_HORIZONTAL_TV);
		waitFor("the wide image", () -> loadedWidth(view) == 612);

		// A one-element array lets the anonymous observer increment a counter that the lambda
		// below reads.
		int[] changes = new int[1];
		BaseAdapter adapter = new com.tv189.gplz.ott.adapter.HonorGuestAdapter(activity, new ArrayList<com.tv189.gplz.ott.data.model.Honorguest>(), 6);
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		String url = BackendServer.HOST + "/img/poster/listed.png";
		ImageView row = new ImageView(activity);
		ImageLoader2.loadImage(activity, row, adapter, url);
		// The test waits for one onChanged call, which marks the end of the first download for
		// this URL.
		waitFor("the adapter refresh", () -> changes[0] == 1);
		// The width is asserted without waiting, so this second call must put the 160-px bitmap on
		// the row at once, from what the first load kept.
		ImageLoader2.loadImage(activity, row, adapter, url);
		assertEquals(160, loadedWidth(row));
	}

	/**
	 * The view is set as content before loading. The test expects the bitmap on the background,
	 * 153 px wide, with no foreground drawable.
	 */
	@Test
	public void imageLoaderDeliversAFirstDownloadToTheBackground() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		activity.setContentView(view);
		ImageLoader.getInstance(activity).loadImageToBackground(BackendServer.HOST + "/img/poster/bg.png", view, null, -1, ImageLoader.SIZE_HORIZONTAL_PHONE);
		waitFor("the background", () -> view.getBackground() instanceof BitmapDrawable);
		assertEquals(153, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
		assertNull(view.getDrawable());
	}

	@Test
	public void httpRequestUtilGetsPostsAndGivesNullOnAnError() throws Exception {
		HttpRequestUtil http = new HttpRequestUtil();
		String chart = read(http.sentRequest(BackendServer.HOST + "/tysx/api/v1/stock/getchartdata",
				new ArrayList<BasicNameValuePair>(Arrays.asList(new BasicNameValuePair("stockCode", "600000"))), HttpRequestUtil.METHOD_GET, null));
		assertTrue(chart.contains("浦发银行"));
		http.close();
		String found = read(http.sentRequest(BackendServer.HOST + "/tysx/api/v1/tysx/searchstock",
				new ArrayList<BasicNameValuePair>(Arrays.asList(new BasicNameValuePair("keyword", "宁德"))), HttpRequestUtil.METHOD_POST, null));
		assertTrue(found.contains("300750"));
		http.close();
		String unmatched = read(http.sentRequest(BackendServer.HOST + "/tysx/api/v1/tysx/searchstock",
				new ArrayList<BasicNameValuePair>(Arrays.asList(new BasicNameValuePair("keyword", "1 & 2=3"))), HttpRequestUtil.METHOD_GET, null));
		// The reply must quote the keyword " 1 & 2=3 " intact, so the ampersand and equals sign
		// are encoded and do not split it into extra parameters.
		assertTrue(new JSONObject(unmatched).getString("msg").contains(" 1 & 2=3 "));
		http.close();
		assertNull(http.sentRequest(BackendServer.HOST + "/nothing/here", null, HttpRequestUtil.METHOD_GET, null));
		http.close();
	}

	@Test
	public void xmlParserReadsAStringAndFetchesByGetAndPost() throws Exception {
		// A parser built with a null URL parses the given string directly; the other parsers fetch
		// by GET, or by POST once setPostParam is called.
		assertEquals("rtsp://a", new RefParser(null).parserServerXml("<ASX><Entry><Ref href=\"rtsp://a\"/></Entry></ASX>"));
		RefParser get = new RefParser(BackendServer.HOST + "/live/high.asx");
		assertEquals("rtsp://mobileapi.vendor.example/live/finance_720p", get.parserServerXml(get));
		RefParser post = new RefParser(BackendServer.HOST + "/live/low.asx");
		post.setPostParam("token=x");
		assertEquals("rtsp://mobileapi.vendor.example/live/finance_360p", post.parserServerXml(post));
		// An unparseable URL must make parsing return null rather than throw.
		assertNull(new RefParser("not a url").parserServerXml(new RefParser(null)));

		// A POST answer longer than the 256-byte read buffer, with three-byte characters across it
		String href = "rtsp://a/" + String.join("", Collections.nCopies(100, "直播"));
		byte[] body = ("<ASX><Entry><Ref href=\"" + href + "\"/></Entry></ASX>").getBytes("UTF-8");
		// Binding port 0 on loopback lets the system pick a free port, which is read back for the
		// URL.
		HttpServer xml = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		xml.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		xml.start();
		RefParser chinese = new RefParser("http://localhost:" + xml.getAddress().getPort() + "/asx");
		chinese.setPostParam("token=x");
		// Each of the 200 Chinese characters takes three UTF-8 bytes, so the 600-byte href spans
		// several 256-byte reads. It must still match exactly.
		assertEquals(href, chinese.parserServerXml(chinese));
		xml.stop(0);
	}

	/**
	 * null, "0" and "00" must count as success, while "-201", "1001" and "5002" are errors for the
	 * checks used.
	 */
	@Test
	public void errorCodesZeroAndNullMeanSuccess() {
		CommonErrorHandler errors = CommonErrorHandler.getInstance();
		assertFalse(errors.isError(null, "ok") || errors.isError("0", "ok") || errors.isError("00", "ok"));
		assertTrue(errors.isError("-201", "") && errors.isError("1001", "refused"));
		assertFalse(errors.isErrorWithoutHandle("00", ""));
		assertTrue(errors.isErrorWithoutHandle("5002", ""));
	}

	/**
	 * Null strings and objects become an empty string, and other objects become their string form.
	 * A null pattern must produce the zero-padded yyyy-MM-dd HH:mm:ss layout.
	 */
	@Test
	public void safeUtilsGuardsNullsAndFormatsDates() {
		assertEquals("", SafeUtils.getString((String) null));
		assertEquals("", SafeUtils.getString((Object) null));
		assertEquals("12", SafeUtils.getString((Object) 12));
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.DECEMBER, 12, 8, 5, 9);
		assertEquals("2026-12-12 08:05:09", SafeUtils.getFormatDate(day.getTime(), null));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), SafeUtils.getCurrentTimeStr("yyyy"));
	}

	/** Reads the href of the first Ref element. */
	static class RefParser extends BaseXmlParser<String, String> {
		/**
		 * The URL is also stored in baseUrl, which the fetching parse overloads use.
		 */
		RefParser(String url) {
			super(url);
			baseUrl = url;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// The null check keeps the first Ref element's href, even if later Ref elements
			// follow.
			if ("Ref".equals(qName) && result == null) {
				result = attributes.getValue("href");
			}
		}
	}

	private static String read(InputStream in) {
		// Using \A as the delimiter makes the whole stream one token; an empty stream would throw
		// NoSuchElementException.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
