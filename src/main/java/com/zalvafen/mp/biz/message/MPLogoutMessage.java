/*
 * Logout message type with no fields beyond MPBaseMessage.
 */
package com.zalvafen.mp.biz.message;

public class MPLogoutMessage extends MPBaseMessage{
	public MPLogoutMessage(){
		
	}
}
