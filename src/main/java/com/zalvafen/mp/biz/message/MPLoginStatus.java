/*
 * A login result whose status string is fixed by the constructor and is only read afterwards.
 */
package com.zalvafen.mp.biz.message;

/**
 * 登录结果，status 取 Constants.LOGIN_SUCCESS 或 Constants.LOGIN_FAIL
 */
public class MPLoginStatus extends MPBaseMessage {
	private String status;

	public MPLoginStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
