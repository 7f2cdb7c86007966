/*
 * Heartbeat request frame: only the 16-byte header, with command id PRO_MSG_TYPE_ACTIVETEST and
 * protocol version 1.0. It carries no messageType and no content.
 */
package com.zalvafen.mp.protocal;

import com.zalvafen.mp.util.ByteUtil;

/**
 * 心跳报文
 * 
 */
public class MPActiveTestMessage extends MPBaseProMessage {

	public MPActiveTestMessage() {
		this.packetLength = SZ_HEADER;
		this.protocalVersion = MPProtocalConstants.PRO_VER_1_0;
		this.commandId = MPProtocalConstants.PRO_MSG_TYPE_ACTIVETEST;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvafen.mp.protocal.MPBaseProMessage#toBytes()
	 */
	@Override
	public byte[] toBytes() throws Exception {
		// packetLength is SZ_HEADER (16), so the four ints exactly fill bytes 0 to 15; the base
		// class's body-writing toBytes is bypassed.
		byte[] bytes = new byte[this.packetLength];
		int index = 0;
		ByteUtil.int2byte(this.packetLength, bytes, index);
		index += 4;
		ByteUtil.int2byte(this.sequenceId, bytes, index);
		index += 4;
		ByteUtil.int2byte(this.protocalVersion, bytes, index);
		index += 4;
		ByteUtil.int2byte(this.commandId, bytes, index);

		return bytes;
	}
}
