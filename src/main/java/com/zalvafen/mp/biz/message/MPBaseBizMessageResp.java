/*
 * Response base type that adds no fields or behavior to MPBaseMessage.
 */
package com.zalvafen.mp.biz.message;

public class MPBaseBizMessageResp extends MPBaseMessage{
	
	public MPBaseBizMessageResp(){
		
	}
}
