/*
 * A command message carrying an action and a parameter string; its sender can be set but has no
 * getter in this class.
 */
package com.zalvafen.mp.biz.message;

/**
 * 指令消息
 */
public class MPCmdMessage extends MPBaseMessage {
	private User sender;
	private String action;
	private String param;

	public void setSender(User sender) {
		this.sender = sender;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
