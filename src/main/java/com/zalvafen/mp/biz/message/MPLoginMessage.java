/*
 * Login request fields: client type, authenticator, user id, app id and user token. Only userId
 * has a getter; the other fields are set here and have no reader in this class.
 */
package com.zalvafen.mp.biz.message;

/**
 * 登录消息
 */
public class MPLoginMessage extends MPBaseMessage {
	private String clientType;
	private String authenticator;
	private String userId;
	private String appId;
	private String usrToken;

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setAuthenticator(String authenticator) {
		this.authenticator = authenticator;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUsrToken(String usrToken) {
		this.usrToken = usrToken;
	}
}
