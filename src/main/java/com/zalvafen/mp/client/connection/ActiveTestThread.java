/*
 * Sends a heartbeat over an MPApi connection at a fixed interval until the inherited active flag
 * is cleared. Each pass sleeps, builds a header-only heartbeat with a fresh sequence id, and then,
 * if the connection is down, waits on the MPApi object's monitor until another thread calls
 * notifyAll on it after a successful login. Send failures are ignored. When the loop exits,
 * stopThread runs in the finally block.
 */
package com.zalvafen.mp.client.connection;

import com.zalvafen.mp.client.BaseThread;
import com.zalvafen.mp.protocal.MPActiveTestMessage;
import com.zalvafen.mp.protocal.MPProtocalConstants;
import com.zalvafen.mp.util.SequenceGenerator;

import java.io.IOException;

/**
 * 心跳扫描线程
 */
public class ActiveTestThread extends BaseThread {
	/**
	 * MPApi 连接封装类
	 */
	private MPApi api;

	/**
	 * 心跳扫描间隔时间
	 */
	private int milActTime = MPProtocalConstants.ACTIVETEST_SLEEP_TIME;

	public ActiveTestThread(MPApi api, int milActTime) {
		this.api = api;
		this.milActTime = milActTime;
	}

	/*
	 * 心跳扫描线程
	 */
	@SuppressWarnings("static-access")
	public void run() {
		if (api != null) {
			try {
				active = true;
				while (active) {
					try {
						// The sleep comes before the first send, so no heartbeat goes out until
						// one interval has passed.
						Thread.currentThread().sleep(milActTime);
					} catch (InterruptedException e) {
						/*
						 * no need to handle,just early wake up,not fatal
						 * exception
						 */
					}
					// 生成报文
					MPActiveTestMessage activeTestMsg = new MPActiveTestMessage();
					activeTestMsg.setSequenceId(SequenceGenerator
							.nextSequence());
					// 若连接断开，等待重连，线程停止时不再等待
					while (active && !api.isConnected()) {
						// wait() must hold the api's own monitor, the object MPSession.checkBind
						// notifies after login; the enclosing loop re-checks both flags after
						// every wake.
						synchronized (api) {
							try {
								api.wait();
							} catch (InterruptedException e) {
							}
						}
					}
					// 线程已停止则不再发送
					if (!active) {
						// Reached when the thread is stopped while waiting for a reconnect, so
						// nothing is sent on a dead link.
						break;
					}
					// 发送心跳
					try {
						api.sendMsg(activeTestMsg);
					} catch (IOException e) {
						// 忽略发送异常
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.stopThread();
			}
		}
	}
}
