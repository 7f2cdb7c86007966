package com.zalvafen.mp.biz.message;

import com.zalvafen.mp.json.JsonService;
import com.zalvafen.mp.protocal.MPBaseProMessage;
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
		return JsonService.getJsonStringFromObject(this);
	}
	
	/**
	 * Maps the protocol type to a message class; any type not listed returns null.
	 */
	public static MPBaseMessage getBizMsgFromProMsg(MPBaseProMessage mpBaseProMessage){
		MPBaseMessage mpBaseMessage = null;
		String jsonStr = mpBaseProMessage.getContent();
		switch (mpBaseProMessage.getMessageType()) {
		//login resp
		case 1|0x10000000:
			MPLoginMessageResp mpl = (MPLoginMessageResp) JsonService.getObjectFromJsonString(jsonStr, MPLoginMessageResp.class);
			System.out.println("【登录应答测试】:"+mpl.getDesc());
			mpBaseMessage = mpl;
			break;
		//chat
		case 3:
			mpBaseMessage = (MPChatMessage) JsonService.getObjectFromJsonString(jsonStr, MPChatMessage.class);
			break;
		//push
		case 4:
			MPPushMessage mp4 = (MPPushMessage) JsonService.getObjectFromJsonString(jsonStr, MPPushMessage.class);
			System.out.println("【消息推送测试】:"+mp4.getContent());
			mpBaseMessage = mp4;
			break;
		//cmd
		case 5:
			MPCmdMessage mp5 = (MPCmdMessage) JsonService.getObjectFromJsonString(jsonStr, MPCmdMessage.class);
			System.out.println("【指令测试】:"+mp5.getAction()+"，【指令参数】："+mp5.getParam());
			mpBaseMessage = mp5;
			break;
		//push resp
		case 4|0x10000000:
			MPPushMessage mp4_1 = (MPPushMessage) JsonService.getObjectFromJsonString(jsonStr, MPPushMessage.class);
			System.out.println("【消息推送应答测试】:"+mp4_1.getContent());
			mpBaseMessage = mp4_1;
			break;
		default:
			break;
		}
		return mpBaseMessage;
	}
	
	/**
	 * Chat is sent as type 3, cmd as 5 and login as 1; logout, push and any other class give null.
	 */
	public static MPBaseProMessage getProMsgFromBizMsg(MPBaseMessage mpBaseMessage) throws Exception{
		MPBaseProMessage mProMessage = null;
		if(mpBaseMessage instanceof MPChatMessage){
			mProMessage = new MPBaseProMessage(mpBaseMessage.toJsonString(), SequenceGenerator.nextSequence(), 1, 3);
		}else if(mpBaseMessage instanceof MPCmdMessage){
			mProMessage = new MPBaseProMessage(mpBaseMessage.toJsonString(), SequenceGenerator.nextSequence(), 1, 5);
		}else if (mpBaseMessage instanceof MPLoginMessage){
			mProMessage = new MPBaseProMessage(mpBaseMessage.toJsonString(), SequenceGenerator.nextSequence(), 1, 1);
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
