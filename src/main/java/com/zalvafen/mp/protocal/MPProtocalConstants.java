/*
 * Shared protocol constants, timings in milliseconds, and a factory that parses a full frame.
 * Response ids are the request id plus 0x10000000; for example, 2 becomes 0x10000002. The
 * PRO_MSG_TYPE values go in commandId and the BIZ_MSG_TYPE values in messageType, so identical
 * numbers in the two groups do not clash.
 */
package com.zalvafen.mp.protocal;

import java.io.UnsupportedEncodingException;

/**
 * 静态变量常量
 * 
 */
public class MPProtocalConstants {
	/**
	 * Default interval between heartbeats, 30 seconds; ActiveTestThread's constructor can override
	 * it.
	 */
	public final static int ACTIVETEST_SLEEP_TIME = 30 * 1000;
	/**
	 * Default socket read timeout for MPApi, 30 seconds.
	 */
	public static final int SESSION_TIME_OUT = 30 * 1000;
	public static final int PRO_VER_1_0 = 1;
	public static final int PRO_MSG_TYPE_ACTIVETEST = 1;
	public static final int PRO_MSG_TYPE_ACTIVETEST_RESP = 0x10000001;
	public static final int PRO_MSG_TYPE_BIZ = 2;
	public static final int PRO_MSG_TYPE_BIZ_RESP = 0x10000002;

	public static final int BIZ_MSG_TYPE_LOGIN = 1;
	public static final int BIZ_MSG_TYPE_LOGIN_RESP = 0x10000001;
	public static final int BIZ_MSG_TYPE_LOGOUT = 2;
	public static final int BIZ_MSG_TYPE_LOGOUT_RESP = 0x10000002;
	public static final int BIZ_MSG_TYPE_CHAT = 3;
	public static final int BIZ_MSG_TYPE_CHAT_RESP = 0x10000003;
	public static final int BIZ_MSG_TYPE_PUSH = 4;
	public static final int BIZ_MSG_TYPE_PUSH_RESP = 0x10000004;
	public static final String ACT_TYPE_BINDMSG = "07";
	public static final String ACT_TYPE_NL = "17";
	public static final int ACT_TYPE_BINDMSG_VAL_NL = 0;
	public static final int ACT_TYPE_BINDMSG_VAL_OL = 1;
	public static final int ACT_TYPE_BINDMSG_VAL_NB = 3;

	/**
	 * 客户端断线重连间隔
	 */
	public static final int CLIENT_RECON_INTERVAL = 1000;

	/**
	 * 根据带报文长度的字节数组生成报文对象
	 */
	public static final MPBaseProMessage fromBytesWithPacketLength(byte[] bytes) throws UnsupportedEncodingException {
		// Always returns an object, even for a null array, in which case the fields keep their
		// defaults and commandId stays PRO_MSG_TYPE_BIZ.
		MPBaseProMessage mpBaseMessage = new MPBaseProMessage();
		mpBaseMessage.fromBytesWithPacketLength(bytes);
		return mpBaseMessage;
	}

	/**
	 * 命令消息
	 */
	public static final int BIZ_MSG_TYPE_CMD = 5;

	/**
	 * 命令消息回复
	 */
	public static final int BIZ_MSG_TYPE_CMD_RESP = 0x10000005;
}
