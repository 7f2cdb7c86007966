/*
 * Static helpers that turn objects into JSON text and back through one shared Gson instance.
 */
package com.zalvafen.mp.json;

import com.google.gson.Gson;

/**
 * Gson服务类
 * 
 */
public class JsonService {
	/**
	 * gson对象
	 */
	public static Gson gson = new Gson();

	public static String getJsonStringFromObject(Object obj) {
		return gson.toJson(obj);
	}

	public static Object getObjectFromJsonString(String jsonStr, Class clzz) {
		return gson.fromJson(jsonStr, clzz);
	}
}
