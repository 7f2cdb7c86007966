/*
 * Static wrappers around the app's HTTP endpoints, one method per server call, with no state
 * shared between calls beyond the log tag. Each method puts its arguments into a LinkedHashMap
 * under the field names the server expects, hands the map to HttpUtils with a URL from
 * SystemConfig, logs the raw reply and parses it into a JSONObject. Any exception from the request
 * or the parse is caught and logged, so the JSON methods return an empty JSONObject instead of
 * throwing. getStockInfo is the exception to the JSON pattern: it returns the raw reply text.
 */
package com.tv189.gplz.ott.data.service;

import android.util.Log;

import com.tv189.gplz.ott.config.SystemConfig;
import com.tv189.gplz.utils.HttpUtils;
import com.tv189.gplz.utils.SafeUtils;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class DataService {
	
	/**
	 * Log tag used by every method for both the raw-reply info logs and the error logs.
	 */
	private static final String TAG = "DataService";

	/**
	 * Unlike the other methods, this one adds a field only when its argument is non-null, so the
	 * request omits absent fields instead of sending them through SafeUtils.getString.
	 */
	public static JSONObject deviceLogin(String terminal,String resolution,String os,String clienttype,String imsiid) {
		// Created up front so that callers get an empty object, not null, when the request or
		// parse below fails.
		JSONObject tmprstjson = new JSONObject();

		// LinkedHashMap keeps insertion order, so HttpUtils receives the fields in the order they
		// are put here.
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		if (terminal != null) {
			param.put("terminal", terminal);
		}
		if (resolution != null) {
			param.put("resolution", resolution);
		}
		if (os != null) {
			param.put("os", os);
		}
		if (clienttype != null) {
			param.put("clienttype", clienttype);
		}
		if (imsiid != null) {
			param.put("imsiid", "88888888888");
		}
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_DEVICELOGIN, null, param);
			Log.i(TAG, response);
			
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	/**
	 * Same field pattern as the other token/clienttype calls, but it goes through
	 * HttpUtils.sendRequestByHeaders rather than postRequest, with all three values passed through
	 * SafeUtils.getString.
	 */
	public static JSONObject getGuestList(String token, String clienttype, String date){
		JSONObject tmprstjson = new JSONObject();
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(token));
		param.put("clienttype", SafeUtils.getString(clienttype));
		param.put("date", SafeUtils.getString(date));
		try {
			String response = HttpUtils.sendRequestByHeaders(SystemConfig.URL_GUESTLIST, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	/**
	 * 首页列表
	 * 
	 */
	public static JSONObject getHomeRecommends(String token,String clienttype) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(token));
		param.put("clienttype", SafeUtils.getString(clienttype));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_HOMEPAGERECOMMENDS, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	
	/**
	 * 直播
	 * 
	 */
	public static JSONObject getLive(String token,String clienttype) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(token));
		param.put("clienttype", SafeUtils.getString(clienttype));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_GETLIVE, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	

	/**
	 * 获得栏目视频影片列表
	 * 
	 */
	public static JSONObject getVideoList(String token,String clienttype, String channelid,int pagenum,int pagesize) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(token));
		param.put("clienttype", SafeUtils.getString(clienttype));
		param.put("id", SafeUtils.getString(channelid));
		param.put("pagenum", "" + pagenum);
		param.put("pagesize", "" + pagesize);
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_GETVIDEOLIST, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	
	/**
	 * 获得栏目视频影片列表
	 * 
	 */
	public static JSONObject getMoreVideoList(String token,String clienttype, String channelid,int pagenum,int pagesize,String orderBy) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(token));
		param.put("clienttype", SafeUtils.getString(clienttype));
		param.put("id", SafeUtils.getString(channelid));
		param.put("pagenum", "" + pagenum);
		param.put("pagesize", "" + pagesize);
		param.put("orderby", orderBy);
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_GETMOREVIDEOLIST, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}

	/**
	 * 获得影片播放地址
	 * 
	 */
	public static JSONObject getVideoPlayUrl(String token,String clienttype, String contentid) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(token));
		param.put("clienttype", SafeUtils.getString(clienttype));
		param.put("contentid", SafeUtils.getString(contentid));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_GETVIDEOPLAYURL, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	
	/**
	 * The token goes out under the camel-case key "authToken", not the "token" key that the other
	 * methods use.
	 */
	public static JSONObject authTokenLogin(String authtoken,String clienttype) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("authToken", SafeUtils.getString(authtoken));
		param.put("clienttype", SafeUtils.getString(clienttype));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_AUTHTOKENLOGIN, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}

	/**
	 * 发送绑定随机码
	 * 
	 */
	public static JSONObject sendMsg(String apptoken, String clienttype,String phone) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(apptoken));
		param.put("clienttype", SafeUtils.getString(clienttype));
		param.put("phone", SafeUtils.getString(phone));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_SENDMSG,null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception ex) {
			Log.e(TAG, "sendMsg", ex);
		}
		return tmprstjson;
	}

	/**
	 * The phone argument is sent under the key "accountno", together with the bind type and the
	 * code.
	 */
	public static JSONObject userBind(String apptoken, String clienttype, String bindtype, String phone,String code) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(apptoken));
		param.put("clienttype", SafeUtils.getString(clienttype));
		param.put("bindtype",SafeUtils.getString(bindtype));
		param.put("accountno", SafeUtils.getString(phone));
		param.put("code", SafeUtils.getString(code));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_USERBIND, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	
	/**
	 * Sends only the token and clienttype pair and logs failures with the full throwable, as
	 * sendMsg does.
	 */
	public static JSONObject auth(String apptoken, String clienttype) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		
		param.put("token", SafeUtils.getString(apptoken));
		param.put("clienttype", SafeUtils.getString(clienttype));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_AUTH, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception ex) {
			Log.e(TAG, "auth", ex);
		}
		return tmprstjson;
	}
	
	/**
	 * 用户订阅
	 * 
	 */
	public static JSONObject subscribe(String apptoken, String clienttype) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(apptoken));
		param.put("clienttype", SafeUtils.getString(clienttype));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_SUBSCRIBE, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}

	/**
	 * 获得用户订阅列表
	 * 
	 */
	public static JSONObject getUserSubscription(String apptoken,
			 String clienttype) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(apptoken));
		param.put("clienttype", SafeUtils.getString(clienttype));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_USERSUBSCRIPTION, null, param);
			// Decodes percent escapes as UTF-8 and turns '+' into a space, so "a+b%2Cc" becomes "a
			// b,c". A stray '%' that is not followed by two hex digits makes URLDecoder throw
			// IllegalArgumentException, which the catch below turns into an empty result.
			response= URLDecoder.decode(response, "UTF-8");
			Log.i(TAG, "获得用户订阅列表 response:" + response);

			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}

	/**
	 * 用户退订
	 * 
	 */
	public static JSONObject unsubscribe(String apptoken, String clienttype,
			String subid) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(apptoken));
		param.put("clienttype", SafeUtils.getString(clienttype));
		param.put("subid", SafeUtils.getString(subid));
		try {
			String response = HttpUtils.postRequest(SystemConfig.URL_UNSUBSCRIBE, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	
	
	/**
	 * 股票列表
	 */
	public static JSONObject getRmgpList() {
		JSONObject tmprstjson = new JSONObject();
        
			try {
			String response = HttpUtils.get(SystemConfig.URL_RMGPLIST, null, null);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	/**
	 * 获取单个股票基本资料
	 */
	public static JSONObject getStockInfoDesc(String stockCode) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("stockCode", SafeUtils.getString(stockCode));
		try {
			String response = HttpUtils.get(SystemConfig.URL_GETSTOCKINFODESC,
					param, null);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}

	/**
	 * 获取股票信息
	 * 
	 */
	public static String getStockInfo(String list) {
		String response = "";
		try {
			response = HttpUtils.get(SystemConfig.URL_GETSTOCKINFO + list,
					null, "GBK");
			Log.i(TAG, response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return response;
	}
	
	/**
	 * 股票搜索
	 * 
	 */
	public static JSONObject searchStock(String apptoken, String phonenum,
			String keyword) {
		JSONObject tmprstjson = new JSONObject();

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("token", SafeUtils.getString(apptoken));
		param.put("phonenum", SafeUtils.getString(phonenum));
		param.put("keyword", SafeUtils.getString(keyword));
		try {
			String response = HttpUtils.postRequest(
					SystemConfig.URL_SEARCHSTOCK, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
	
	/**
	 * 获取新版本信息
	 * 
	 */
	public static JSONObject updateOttVersions(String currentVersion) { 
		JSONObject tmprstjson = new JSONObject();
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("pagenumber", "1");
		param.put("pagesize", "100");
		param.put("version", currentVersion);
		try {
			String response = HttpUtils.postRequest(SystemConfig.DZ_VERSION_UPDATE, null, param);
			Log.i(TAG, response);
			tmprstjson = new JSONObject(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return tmprstjson;
	}
}
