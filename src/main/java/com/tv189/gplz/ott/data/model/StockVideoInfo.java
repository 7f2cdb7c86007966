/*
 * A video record stored as map entries: each setter and getter pair shares one fixed key, and
 * reads cast to String, so an unset field reads null.
 */
package com.tv189.gplz.ott.data.model;

import java.util.HashMap;

/**
 * 点播视频信息，以字段名为键保存在 Map 中
 */
public class StockVideoInfo extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getTitle() {
		return (String) get("title");
	}

	public void setTitle(String title) {
		put("title", title);
	}

	public String getContentId() {
		return (String) get("contentId");
	}

	public void setContentId(String contentId) {
		put("contentId", contentId);
	}

	public String getPoster() {
		return (String) get("poster");
	}

	public void setPoster(String poster) {
		put("poster", poster);
	}

	/**
	 * The creation time is stored and returned as the raw string; it is never parsed.
	 */
	public String getCreatetime() {
		return (String) get("createtime");
	}

	public void setCreatetime(String createtime) {
		put("createtime", createtime);
	}
}
