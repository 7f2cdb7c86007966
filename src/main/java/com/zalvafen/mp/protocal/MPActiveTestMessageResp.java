/*
 * Reply to a heartbeat request: a 16-byte, header-only frame with command id
 * PRO_MSG_TYPE_ACTIVETEST_RESP and protocol version 1.0.
 */
package com.zalvafen.mp.protocal;

import com.zalvafen.mp.util.ByteUtil;

/**
 * 心跳报文回复
 * 
 */
public class MPActiveTestMessageResp extends MPBaseProMessage {

	/**
	 * 心跳报文回复
	 */
	public MPActiveTestMessageResp() {
		super();
		this.packetLength = SZ_HEADER;
		this.protocalVersion = MPProtocalConstants.PRO_VER_1_0;
		this.commandId = MPProtocalConstants.PRO_MSG_TYPE_ACTIVETEST_RESP;
	}

	/**
	 * 转换为字节数组
	 */
	public byte[] toBytes() throws Exception {
		// The reply must echo the request's sequence id, set through setSequenceId, before
		// serializing; an id of 0 is refused.
		if (sequenceId == 0)
			throw new Exception("sequenceId has not been set");

		byte[] bytes = new byte[packetLength];
		int index = 0;
		ByteUtil.int2byte(packetLength, bytes, index);
		index += 4;
		ByteUtil.int2byte(sequenceId, bytes, index);
		index += 4;
		ByteUtil.int2byte(protocalVersion, bytes, index);
		index += 4;
		ByteUtil.int2byte(commandId, bytes, index);
		return bytes;
	}
}
