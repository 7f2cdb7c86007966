/*
 * Calls DataService directly against the backend replacement for the requests no screen makes:
 * device login, token login, sending a message, phone binding and a paged video list. The token
 * returned by deviceLogin is reused by each later call.
 */
package com.tv189.gplz.ott.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tv189.gplz.ott.AppTestBase;
import com.tv189.gplz.ott.config.SystemConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** DataService's calls that no screen makes, against the backend replacement. */
public class DataServiceTest extends AppTestBase {

	@Test
	public void tokenLoginMessageBindingAndAVideoPage() throws Exception {
		JSONObject login = DataService.deviceLogin("tv", "1920*1080", "android", SystemConfig.CLIENTTYPE, "imsi");
		String token = login.getString("token");
		assertEquals(login.getString("uid"), DataService.authTokenLogin(token, SystemConfig.CLIENTTYPE).getString("uid"));
		// An unknown token is expected to come back as a reply with a nonzero code, not as a
		// thrown exception.
		assertNotEquals(0, DataService.authTokenLogin("unknown", SystemConfig.CLIENTTYPE).getInt("code"));

		assertTrue(DataService.sendMsg(token, SystemConfig.CLIENTTYPE, "13800000000").getString("msg").contains("13800000000"));
		assertEquals("13800000000", DataService.userBind(token, SystemConfig.CLIENTTYPE, "1", "13800000000", "1234").getString("bind"));

		// Both paging arguments are 2, and exactly one entry, lzqaa001, is expected back.
		JSONArray page = DataService.getVideoList(token, SystemConfig.CLIENTTYPE, "lzqaa", 2, 2).getJSONArray("data");
		assertEquals(1, page.length());
		assertEquals("lzqaa001", page.getJSONObject(0).getString("id"));
	}
}
