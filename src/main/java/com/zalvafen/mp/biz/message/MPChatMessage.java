/*
 * A chat message adding a sender and text content to MPBaseMessage, through plain getters and
 * setters.
 */
package com.zalvafen.mp.biz.message;

/**
 * 聊天消息
 */
public class MPChatMessage extends MPBaseMessage {
	private User sender;
	private String content;

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
