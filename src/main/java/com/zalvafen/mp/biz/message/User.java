/*
 * A message sender identified only by an id string.
 */
package com.zalvafen.mp.biz.message;

/**
 * 消息发送者
 */
public class User {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
