/*
 * Root of the business message types, which converts them to and from the wire-level
 * MPBaseProMessage, whose content carries the message as a JSON string. getBizMsgFromProMsg picks
 * the concrete class to parse from the protocol message's type code. getProMsgFromBizMsg goes the
 * other way, choosing the type code from the object's class and drawing a fresh sequence number.
 * messageType is the only state held here.
 */
package com.zalvafen.mp.biz.message;

import com.zalvafen.mp.json.JsonService;
import com.zalvafen.mp.protocal.MPBaseProMessage;
import com.zalvafen.mp.protocal.MPProtocalConstants;
import com.zalvafen.mp.util.SequenceGenerator;

public class MPBaseMessage{
	//消息类型
	private int messageType;
	public MPBaseMessage(){
		
	}
	
	/**
	 * 生成消息的json字符串表达
	 * @return
	 */
	public String toJsonString(){
		// The runtime object is passed, so the JSON is built from the concrete subclass instance.
		return JsonService.getJsonStringFromObject(this);
	}
	
	/**
	 * Push replies are parsed as MPPushMessage, the same class used for pushes, so the caller
	 * cannot tell them apart by class. A plain login request type has no case here.
	 */
	public static MPBaseMessage getBizMsgFromProMsg(MPBaseProMessage mpBaseProMessage){
		MPBaseMessage mpBaseMessage = null;
		String jsonStr = mpBaseProMessage.getContent();
		switch (mpBaseProMessage.getMessageType()) {
		//login resp
		case MPProtocalConstants.BIZ_MSG_TYPE_LOGIN_RESP:
			MPLoginMessageResp loginResp = (MPLoginMessageResp) JsonService.getObjectFromJsonString(jsonStr, MPLoginMessageResp.class);
			System.out.println("【登录应答测试】:"+loginResp.getDesc());
			mpBaseMessage = loginResp;
			break;
		//chat
		case MPProtocalConstants.BIZ_MSG_TYPE_CHAT:
			mpBaseMessage = (MPChatMessage) JsonService.getObjectFromJsonString(jsonStr, MPChatMessage.class);
			break;
		//push
		case MPProtocalConstants.BIZ_MSG_TYPE_PUSH:
			MPPushMessage pushMessage = (MPPushMessage) JsonService.getObjectFromJsonString(jsonStr, MPPushMessage.class);
			System.out.println("【消息推送测试】:"+pushMessage.getContent());
			mpBaseMessage = pushMessage;
			break;
		//cmd
		case MPProtocalConstants.BIZ_MSG_TYPE_CMD:
			MPCmdMessage cmdMessage = (MPCmdMessage) JsonService.getObjectFromJsonString(jsonStr, MPCmdMessage.class);
			System.out.println("【指令测试】:"+cmdMessage.getAction()+"，【指令参数】："+cmdMessage.getParam());
			mpBaseMessage = cmdMessage;
			break;
		//push resp
		case MPProtocalConstants.BIZ_MSG_TYPE_PUSH_RESP:
			MPPushMessage pushResp = (MPPushMessage) JsonService.getObjectFromJsonString(jsonStr, MPPushMessage.class);
			System.out.println("【消息推送应答测试】:"+pushResp.getContent());
			mpBaseMessage = pushResp;
			break;
		// Any type code without a case leaves the result null, and null is returned.
		default:
			break;
		}
		return mpBaseMessage;
	}
	
	/**
	 * The type code comes from the object's class, not from its messageType field. Only chat, cmd
	 * and login objects produce a message, each drawing one sequence number; logout, push and any
	 * other class return null.
	 */
	public static MPBaseProMessage getProMsgFromBizMsg(MPBaseMessage mpBaseMessage) throws Exception{
		MPBaseProMessage mProMessage = null;
		if(mpBaseMessage instanceof MPChatMessage){
			mProMessage = new MPBaseProMessage(mpBaseMessage.toJsonString(), SequenceGenerator.nextSequence(), MPProtocalConstants.PRO_VER_1_0, MPProtocalConstants.BIZ_MSG_TYPE_CHAT);
		}else if(mpBaseMessage instanceof MPCmdMessage){
			mProMessage = new MPBaseProMessage(mpBaseMessage.toJsonString(), SequenceGenerator.nextSequence(), MPProtocalConstants.PRO_VER_1_0, MPProtocalConstants.BIZ_MSG_TYPE_CMD);
		}else if (mpBaseMessage instanceof MPLoginMessage){
			mProMessage = new MPBaseProMessage(mpBaseMessage.toJsonString(), SequenceGenerator.nextSequence(), MPProtocalConstants.PRO_VER_1_0, MPProtocalConstants.BIZ_MSG_TYPE_LOGIN);
		}else if (mpBaseMessage instanceof MPLogoutMessage){
			
		}else if (mpBaseMessage instanceof MPPushMessage){
			
		}
		return mProMessage;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
}
