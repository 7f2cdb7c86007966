/*
 * Checks HonorGuestAdapter in two ways. One test builds Honorguest rows from the guest list
 * DataService returns and shows them in a real ListView. The other calls the paging methods
 * directly on copies of an empty Honorguest. Both host the adapter in a bare Activity built
 * through Robolectric.
 */
package com.tv189.gplz.ott.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tv189.gplz.ott.AppTestBase;
import com.tv189.gplz.ott.data.model.Honorguest;
import com.tv189.gplz.ott.data.service.DataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import tv.aniu.app.dzlc.ott.R;

/** Guest rows from the backend's guest list, and the paging rules the adapters share. */
public class HonorGuestAdapterTest extends AppTestBase {

	@Test
	public void guestRowsShowNameDescriptionAndAvatar() throws Exception {
		// Only name, desc and avatar are copied from each JSON guest into the row's keys. The
		// token, page and date arguments go to the backend replacement as given.
		JSONArray guests = DataService.getGuestList("token", "1", "2026-12-12").getJSONArray("data");
		List<Honorguest> rows = new ArrayList<Honorguest>();
		for (int i = 0; i < guests.length(); i++) {
			JSONObject guest = guests.getJSONObject(i);
			Honorguest row = new Honorguest();
			row.put("name", guest.getString("name"));
			row.put("desc", guest.getString("desc"));
			row.put("avatar", guest.getString("avatar"));
			rows.add(row);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		list.setAdapter(new HonorGuestAdapter(activity, rows, 6));
		// The test waits for two laid-out children, and the row it checks is the second one, at
		// index 1.
		waitFor("the rows", () -> list.getChildCount() == 2);
		View view = list.getChildAt(1);
		assertEquals("李华", text(view, R.id.tv_name));
		assertEquals("首席策略分析师", text(view, R.id.tv_desc));
		ImageView avatar = (ImageView) view.findViewById(R.id.img_avatar);
		// The avatar's width is awaited rather than read at once, with 160 as the loaded width the
		// row is expected to reach.
		waitFor("the avatar", () -> loadedWidth(avatar) == 160);
	}

	@Test
	public void pagesStopAtBothEndsAndTheLastPageHoldsTheRest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Seven items at six per page give ceil(7/6) = 2 pages: the first page shows 6 and the
		// last shows the remaining 7 - 6 = 1.
		HonorGuestAdapter adapter = new HonorGuestAdapter(activity, Collections.nCopies(7, new Honorguest()), 0);
		assertEquals(2, adapter.getPageCount());
		assertEquals(6, adapter.getCount());
		assertFalse(adapter.canPrevPage());
		// prevPage on the first page and nextPage on the last page leave the index where it is
		// instead of moving past either end.
		adapter.prevPage();
		assertEquals(0, adapter.getPageIndex());
		adapter.nextPage();
		assertEquals(1, adapter.getCount());
		assertFalse(adapter.canNextPage());
		adapter.nextPage();
		assertEquals(1, adapter.getPageIndex());
		assertTrue(adapter.getItem(0) != null);
		// Twelve items divide evenly, so 12 / 6 = 2 pages with 6 on each and no partial last page.
		adapter.setData(Collections.nCopies(12, new Honorguest()));
		assertEquals(2, adapter.getPageCount());
		assertEquals(6, adapter.getCount());
		// An empty list gives a count of zero, and neither paging direction is available.
		adapter.setData(Collections.<Honorguest>emptyList());
		assertEquals(0, adapter.getCount());
		assertFalse(adapter.canNextPage() || adapter.canPrevPage());
	}
}
