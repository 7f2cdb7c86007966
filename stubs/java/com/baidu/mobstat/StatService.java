/*
 * Stand-in for the analytics SDK's StatService: an analytics service is not rebuilt here, so
 * each event the app reports is only written to the log.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void onEvent(Context context, String eventId, String label) {
		Log.i("StatService", eventId + " " + label);
	}
}
