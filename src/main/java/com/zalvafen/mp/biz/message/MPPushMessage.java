/*
 * A push message holding one content string, with a plain getter and setter.
 */
package com.zalvafen.mp.biz.message;

/**
 * 推送消息
 */
public class MPPushMessage extends MPBaseMessage {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
