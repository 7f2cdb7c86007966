/*
 * Builds the protocol-1.0 login request from credentials fixed at construction, and reads the
 * login reply. getLoginMessage copies the five values into an MPLoginMessage and converts it with
 * MPBaseMessage.getProMsgFromBizMsg, which serializes it to JSON and tags it with the login type
 * code. handleLoginResp parses the reply's JSON content as MPLoginMessageResp, prints its
 * description and reports success from its status. The two logout methods return null and false
 * without building or reading anything.
 */
package com.zalvafen.mp.biz.handler.client.impl;

import com.zalvafen.mp.biz.handler.client.MPClientBizHandler_1_0;
import com.zalvafen.mp.biz.message.MPBaseMessage;
import com.zalvafen.mp.biz.message.MPLoginMessage;
import com.zalvafen.mp.biz.message.MPLoginMessageResp;
import com.zalvafen.mp.json.JsonService;
import com.zalvafen.mp.protocal.MPBaseProMessage;

public class MPClientBizHandler_1_0_Impl implements MPClientBizHandler_1_0{
	
	//用户号码
	private String userId;
	//认证
	private String auth;
	//客户端类型
	private String clientType;
	//登录用户TOKEN
	private String usrToken;
	//登录APPID
	private String appId;
	
	public MPClientBizHandler_1_0_Impl(String userId,String auth,String clientType,String usrToken,String appId){
		this.userId = userId;
		this.auth = auth;
		this.clientType = clientType;
		this.usrToken = usrToken;
		this.appId = appId;
	}
	
	@Override
	public MPBaseProMessage getLoginMessage() {
		MPBaseProMessage mpBaseProMessage = null;
		MPLoginMessage mpLoginMessage = new MPLoginMessage();
		mpLoginMessage.setClientType(clientType);
		mpLoginMessage.setAuthenticator(auth);
		mpLoginMessage.setUserId(userId);
		mpLoginMessage.setAppId(appId);
		mpLoginMessage.setUsrToken(usrToken);
		try {
			// If the conversion throws, the stack trace is printed and null is returned in place
			// of a message.
			mpBaseProMessage = MPBaseMessage.getProMsgFromBizMsg(mpLoginMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mpBaseProMessage;
	}

	@Override
	public MPBaseProMessage getLogoutMessage() {
		return null;
	}

	@Override
	public boolean handleLoginResp(MPBaseProMessage mpBaseMessage) {
		MPLoginMessageResp loginResp = (MPLoginMessageResp) JsonService.getObjectFromJsonString(mpBaseMessage.getContent(), MPLoginMessageResp.class);
		System.out.println("【登录应答】:"+loginResp.getDesc());
		// Only a status of 0 counts as a successful login; any other value returns false.
		return loginResp.getStatus()==0;
	}

	@Override
	public boolean handleLogoutResp(MPBaseProMessage mpBaseMessage) {
		return false;
	}

}
