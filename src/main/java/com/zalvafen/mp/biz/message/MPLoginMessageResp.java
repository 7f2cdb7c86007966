/*
 * A login reply whose status and desc have getters only; an unset status reads 0.
 */
package com.zalvafen.mp.biz.message;

/**
 * 登录应答：status 为 0 表示登录成功
 */
public class MPLoginMessageResp extends MPBaseBizMessageResp {
	private int status;
	private String desc;

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}
}
