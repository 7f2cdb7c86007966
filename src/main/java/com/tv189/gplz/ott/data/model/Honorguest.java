/*
 * A guest record backed by the map itself: each getter casts the value under its key to String and
 * returns null when the key is absent.
 */
package com.tv189.gplz.ott.data.model;

import java.util.HashMap;

/**
 * 嘉宾信息，以字段名为键保存在 Map 中
 */
public class Honorguest extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getAvatar() {
		return (String) get("avatar");
	}

	public String getName() {
		return (String) get("name");
	}

	public String getDesc() {
		return (String) get("desc");
	}
}
