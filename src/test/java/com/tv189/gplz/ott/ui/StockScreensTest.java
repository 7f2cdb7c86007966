/*
 * Covers the stock screens reached from home: the channel grid's paging, sort buttons and posters;
 * playing a grid item and an unknown id; stock search input checks and its single result; and the
 * stock detail's quote colours and analysis items. page() is the shared wait, which requires both
 * the page label and the grid adapter's item count to match.
 */
package com.tv189.gplz.ott.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tv189.gplz.ott.AppTestBase;
import com.tv189.gplz.ott.data.model.StockVideoInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tv.aniu.app.dzlc.ott.R;

/** The channel grid, video on demand, stock search and stock detail. */
public class StockScreensTest extends AppTestBase {

	@Test
	public void channelGridPagesReordersAndLoadsPosters() throws Exception {
		MainActivity home = startHome();
		home.findViewById(R.id.imgbtn_bk).performClick();
		StockGridActivity grid = follow(home, StockGridActivity.class);
		assertEquals("百科", text(grid, R.id.grid_title));
		// Twenty-three items at ten per page make three pages, holding 10, 10 and 3.
		page(grid, "共23个  1/3屏", 10);
		// Prev on page 1 stays on page 1, so the following next lands on page 2.
		grid.findViewById(R.id.btn_prev).performClick();
		grid.findViewById(R.id.btn_next).performClick();
		page(grid, "共23个  2/3屏", 10);
		// Key codes 93 and 92 are KEYCODE_PAGE_DOWN and KEYCODE_PAGE_UP. Key 93 moves to page 3,
		// the next button does nothing there, and key 92 goes back to page 2.
		grid.onKeyDown(93, new KeyEvent(KeyEvent.ACTION_DOWN, 93));
		page(grid, "共23个  3/3屏", 3);
		grid.findViewById(R.id.btn_next).performClick();
		grid.onKeyDown(92, new KeyEvent(KeyEvent.ACTION_DOWN, 92));
		page(grid, "共23个  2/3屏", 10);

		// Switching the sort order returns the grid to page 1, with gsbk019 first. The button
		// backgrounds show the hot sort selected and the new sort unselected.
		grid.findViewById(R.id.btn_short_hot).performClick();
		page(grid, "共23个  1/3屏", 10);
		GridView view = (GridView) grid.findViewById(R.id.sgactivity_grid);
		assertEquals("gsbk019", ((StockVideoInfo) view.getAdapter().getItem(0)).getContentId());
		assertEquals(R.drawable.grid_btnbgdef_selected, shadowOf(grid.findViewById(R.id.btn_short_hot).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.grid_btnbgdef, shadowOf(grid.findViewById(R.id.btn_short_new).getBackground()).getCreatedFromResId());

		// The first cell's poster is awaited until its image reaches the loaded width of 160.
		waitFor("a poster", () -> view.getChildCount() > 0
				&& loadedWidth((ImageView) view.getChildAt(0).findViewById(R.id.griditem_image)) == 160);
		grid.findViewById(R.id.btn_home).performClick();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void gridItemPlaysItsVideoAndUnknownIdsPlayNothing() throws Exception {
		MainActivity home = startHome();
		home.findViewById(R.id.imgbtn_dp).performClick();
		StockGridActivity grid = follow(home, StockGridActivity.class);
		// This channel holds 12 items, which makes 2 pages with 10 on the first.
		page(grid, "共12个  1/2屏", 10);
		GridView view = (GridView) grid.findViewById(R.id.sgactivity_grid);
		String id = ((StockVideoInfo) view.getAdapter().getItem(0)).getContentId();
		clickItem(view, 0);
		VideoPlayerActivity player = follow(grid, VideoPlayerActivity.class);
		// The player's address is built from the clicked item's content id, which is why the id is
		// read before the click.
		assertEquals("https://mobileapi.vendor.example:8082/media/" + id + ".mp4", shadowOf(player.videoView).getVideoURIString());

		((StockVideoInfo) view.getAdapter().getItem(1)).setContentId("missing");
		clickItem(view, 1);
		waitFor("the lookup", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	@Test
	public void searchFindsOneStockAndOpensItsDetail() throws Exception {
		MainActivity home = startHome();
		home.findViewById(R.id.iv_stocksearch).performClick();
		StockSearchActivity search = follow(home, StockSearchActivity.class);
		TextView input = (TextView) search.findViewById(R.id.et_stockcode);
		View button = search.findViewById(R.id.imgbtn_stocksearch);

		// Empty input is rejected before any lookup. An unmatched code is looked up, and the error
		// message then names that code.
		button.performClick();
		assertTrue(text(dialogTitled("搜索股票错误提示"), R.id.tv_content).contains("请输入股票代码或名称"));
		input.setText("999999");
		button.performClick();
		waitFor("no match", () -> text(dialogTitled("搜索股票错误提示"), R.id.tv_content).contains("999999"));

		input.setText("平安");
		// Enter in the input field moves focus to the search button instead of searching at once.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(button.isFocused());
		button.performClick();
		GridView result = (GridView) search.findViewById(R.id.stocklist_grid);
		waitFor("the match", () -> result.getAdapter() != null);
		assertEquals(1, result.getAdapter().getCount());
		clickItem(result, 0);
		StockDataInfoDescActivity detail = follow(search, StockDataInfoDescActivity.class);
		assertEquals("平安银行(000001)", text(detail, R.id.grid_title));
		assertTrue(search.isFinishing());
	}

	@Test
	public void detailShowsTheQuoteInColourAndTheAnalysisItems() throws Exception {
		MainActivity home = startHome();
		ListView hot = (ListView) home.findViewById(R.id.list_rmgp);
		clickItem(hot, 0);
		StockDataInfoDescActivity rising = follow(home, StockDataInfoDescActivity.class);
		GridView items = (GridView) rising.findViewById(R.id.stockdatainfo_grid);
		waitFor("the analysis", () -> items.getAdapter() != null);
		// The first hot stock is rising, so +1.15% gives red text and the up arrow. The second is
		// falling by 1.86% and gets green text and the down arrow.
		assertEquals("10.52", text(rising, R.id.stockdatainfo_price));
		assertEquals("1.15%", text(rising, R.id.stockdatainfo_range));
		assertEquals(rising.getResources().getColor(R.color.red), ((TextView) rising.findViewById(R.id.stockdatainfo_price)).getCurrentTextColor());
		assertEquals(R.drawable.range_up, shadowOf(((ImageView) rising.findViewById(R.id.stockdatainfo_imgrange)).getDrawable()).getCreatedFromResId());
		assertEquals(3, items.getAdapter().getCount());
		assertEquals("近一月震荡上行", text(rising, R.id.stockdatainfo_content));
		ImageView chart = (ImageView) rising.findViewById(R.id.stockdatainfo_img);
		waitFor("the chart", () -> loadedWidth(chart) == 160);

		// Analysis item 2 shows text only and hides the chart. Item 1 shows its text with the
		// chart visible again.
		clickItem(items, 2);
		assertEquals("综合来看，短期维持震荡，\n中线持有。", text(rising, R.id.stockdatainfo_content));
		assertEquals(View.GONE, chart.getVisibility());
		clickItem(items, 1);
		assertEquals("主力资金净流入", text(rising, R.id.stockdatainfo_content));
		assertEquals(View.VISIBLE, chart.getVisibility());

		clickItem(hot, 1);
		StockDataInfoDescActivity falling = follow(home, StockDataInfoDescActivity.class);
		// The falling stock's range is awaited rather than asserted at once.
		waitFor("the quote", () -> text(falling, R.id.stockdatainfo_range).equals("-1.86%"));
		assertEquals(falling.getResources().getColor(R.color.green), ((TextView) falling.findViewById(R.id.stockdatainfo_range)).getCurrentTextColor());
		assertEquals(R.drawable.range_down, shadowOf(((ImageView) falling.findViewById(R.id.stockdatainfo_imgrange)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Waits until both the page label and the adapter's item count match, then checks that the
	 * grid screen was not closed.
	 */
	private static void page(StockGridActivity grid, String info, int items) throws Exception {
		waitFor("page " + info, () -> text(grid, R.id.tv_pageinfo).equals(info)
				&& ((GridView) grid.findViewById(R.id.sgactivity_grid)).getAdapter().getCount() == items);
		assertFalse(grid.isFinishing());
	}
}
