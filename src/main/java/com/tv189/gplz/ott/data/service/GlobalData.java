/*
 * A process-wide holder for login tokens, user fields and two live-stream URLs. getInstance
 * creates the single instance lazily under the class lock, and callers share state through its
 * plain getters and setters. Only creation is synchronized; field reads and writes are not.
 */
package com.tv189.gplz.ott.data.service;

/**
 * 全局数据：登录令牌、用户信息与直播地址
 */
public class GlobalData {

	/**
	 * Stays null until the first getInstance call.
	 */
	private static GlobalData instance;

	private String appToken;
	private String authToken;
	private String uid;
	private String bind;
	private String userType;
	private String highQualityUrl;
	private String lowQualityUrl;

	private GlobalData() {
	}

	public static synchronized GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	/**
	 * authToken has a setter but no getter in this class.
	 */
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getHighQualityUrl() {
		return highQualityUrl;
	}

	public void setHighQualityUrl(String highQualityUrl) {
		this.highQualityUrl = highQualityUrl;
	}

	public String getLowQualityUrl() {
		return lowQualityUrl;
	}

	public void setLowQualityUrl(String lowQualityUrl) {
		this.lowQualityUrl = lowQualityUrl;
	}
}
