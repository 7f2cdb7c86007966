/*
 * Runs the receiving side of a client connection as a thread. On start it logs in through MPApi if
 * needed, reports the outcome to the MsgClient, and wakes threads waiting on the api object, such
 * as the heartbeat thread. It then reads frames while active and connected. Heartbeat requests are
 * answered with a reply that echoes their sequence id, business frames are passed to the
 * MsgClient, and business responses go to handleResp. Any exception closes the connection and is
 * handed to the MsgClient, which ends the loop. Other threads send through send().
 */
package com.zalvafen.mp.client.connection;

import com.zalvafen.mp.biz.message.MPLoginStatus;
import com.zalvafen.mp.client.BaseThread;
import com.zalvafen.mp.client.Constants;
import com.zalvafen.mp.client.MsgClient;
import com.zalvafen.mp.protocal.MPActiveTestMessageResp;
import com.zalvafen.mp.protocal.MPBaseProMessage;
import com.zalvafen.mp.protocal.MPProtocalConstants;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * @see com.zalvafen.mp.client.BaseThread
 * 
 */
public class MPSession extends BaseThread {

	/**
	 * 日期格式
	 */
	protected static final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

	protected Object sendLock = new Object();

	/**
	 * 消息客户端
	 */
	private MsgClient mc = null;

	/**
	 * api
	 */
	protected MPApi api;

	/**
	 * 构造方法
	 */
	public MPSession(MPApi api, MsgClient mc) {
		this.api = api;
		this.mc = mc;
	}

	/**
	 * 连接断开时重新连接并签入，签入成功后唤醒等待连接的线程
	 */
	private void checkBind() {
		// Runs only while disconnected. A failed login is reported as LOGIN_FAIL and notifies no
		// one, so threads waiting for a connection keep waiting.
		if (!api.isConnected()) {
			try {
				boolean loginStatus = this.api.connect();
				mc.handleMsg(new MPLoginStatus(loginStatus ? Constants.LOGIN_SUCCESS : Constants.LOGIN_FAIL));
				if (loginStatus) {
					// notifyAll must be called while holding the api's monitor, the same object
					// ActiveTestThread waits on.
					synchronized (this.api) {
						api.notifyAll();
					}
				}
			} catch (Exception e) {
				// Connection errors are passed to the client as message objects rather than
				// thrown, so the calling thread continues.
				mc.handleMsg(e);
			}
		}
	}

	/**
	 * 发送消息 返回值：消息发送成功返回true,否则返回false
	 */
	public boolean send(MPBaseProMessage baseMessage) {
		boolean result = false;
		// 链接是否打开
		if (this.api.isConnected()) {
			try {
				// 发送消息
				this.api.sendMsg(baseMessage);
				result = true;
			} catch (IOException e) {
				// 连接断开，关闭连接
				this.api.close();
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/*
	 * 接收服务器报文：回复心跳请求，处理业务回复，将业务消息交给消息客户端
	 */
	public void run() {
		active = true;
		starting = false;
		checkBind();
		// The loop stops once the connection is closed, for example after the exception path
		// below; besides the initial checkBind, only the null-message branch reconnects.
		while (active && this.api.isConnected()) {
			try {
				MPBaseProMessage msg = this.api.receiveMsg();
				// 服务器已关闭连接 , 重新建立连接
				if (msg == null) {
					this.api.close();
					checkBind();
					continue;
				}
				// Active心跳请求
				else if (MPProtocalConstants.PRO_MSG_TYPE_ACTIVETEST == msg.getCommandId()) {
					MPActiveTestMessageResp resp = new MPActiveTestMessageResp();
					// The reply must carry the request's sequence id.
					// MPActiveTestMessageResp.toBytes rejects 0, so a request with id 0 leads to
					// the exception path, which closes the connection.
					resp.setSequenceId(msg.getSequenceId());
					this.api.sendMsg(resp);
				}
				// Active心跳回复
				else if (MPProtocalConstants.PRO_MSG_TYPE_ACTIVETEST_RESP == msg.getCommandId()) {
					// ignore
				}
				// 业务回复
				else if (MPProtocalConstants.PRO_MSG_TYPE_BIZ_RESP == msg.getCommandId()) {
					this.handleResp(msg);
				}
				// 业务消息
				else if (MPProtocalConstants.PRO_MSG_TYPE_BIZ == msg.getCommandId()) {
					// 处理业务消息
					this.mc.handleMsg(msg);
				}
			} catch (Exception e) {
				// 接收消息出现异常时，关闭链接
				this.api.close();
				this.mc.handleMsg(e);
			}
		}
		this.api.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvafen.mp.client.BaseThread#stopThread()
	 */
	public void stopThread() {
		// Closes the socket before delegating to BaseThread, so a receiveMsg blocked in run is
		// woken by an exception instead of waiting for the read timeout.
		this.api.close();
		super.stopThread();
	}

	/**
	 * Resp回复
	 */
	private void handleResp(MPBaseProMessage resp) {

	}

	/**
	 * @return mc
	 */
	public MsgClient getMc() {
		return mc;
	}

	/**
	 * @param mc
	 */
	public void setMc(MsgClient mc) {
		this.mc = mc;
	}

}
