package com.zalvafen.mp.biz.handler.client;

import com.zalvafen.mp.protocal.MPBaseProMessage;

/**
 * Client-side contract for building login/logout requests and reading their replies as protocol
 * messages.
 */
public interface MPClientBizHandler_1_0 {
	/**
	 * 获取登录信息
	 * @return
	 */
	public MPBaseProMessage getLoginMessage();
	
	/**
	 * 获取登出信息
	 * @return
	 */
	public MPBaseProMessage getLogoutMessage();
	
	/**
	 * 处理登录应答信息
	 * @param mpBaseMessage
	 * @return
	 */
	public boolean handleLoginResp(MPBaseProMessage mpBaseMessage);
	
	/**
	 * 处理登出应答信息
	 * @param mpBaseMessage
	 * @return
	 */
	public boolean handleLogoutResp(MPBaseProMessage mpBaseMessage);
}
