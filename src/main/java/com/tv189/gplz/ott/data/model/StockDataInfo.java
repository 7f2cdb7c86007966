/*
 * A stock record stored as map entries. Each setter puts its value under a fixed key, and the
 * matching getter reads that key cast to String. A missing key therefore yields null, and a
 * non-String value put through the map throws ClassCastException on read.
 */
package com.tv189.gplz.ott.data.model;

import java.util.HashMap;

/**
 * 股票信息及其分析条目，以字段名为键保存在 Map 中
 */
public class StockDataInfo extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getStockCode() {
		return (String) get("stockCode");
	}

	public void setStockCode(String stockCode) {
		put("stockCode", stockCode);
	}

	public String getStockName() {
		return (String) get("stockName");
	}

	public void setStockName(String stockName) {
		put("stockName", stockName);
	}

	public String getTitle() {
		return (String) get("title");
	}

	public void setTitle(String title) {
		put("title", title);
	}

	public String getImgUrl() {
		return (String) get("imgUrl");
	}

	public void setImgUrl(String imgUrl) {
		put("imgUrl", imgUrl);
	}

	public String getContent() {
		return (String) get("content");
	}

	public void setContent(String content) {
		put("content", content);
	}

	public String getMemo() {
		return (String) get("memo");
	}

	public void setMemo(String memo) {
		put("memo", memo);
	}

	/**
	 * picLx and pics have setters only here; to read them, use the map's get with the same key.
	 */
	public void setPicLx(String picLx) {
		put("picLx", picLx);
	}

	public void setPics(String pics) {
		put("pics", pics);
	}
}
