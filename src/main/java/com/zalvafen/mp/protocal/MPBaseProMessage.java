/*
 * Models one protocol frame and converts it to and from bytes. The layout is packetLength,
 * sequenceId, protocalVersion and commandId, four ints forming the 16-byte header, then, for
 * frames longer than the header, a 4-byte messageType and UTF-8 content. packetLength counts the
 * whole frame, so content "hi" (2 bytes) gives 2 + 16 + 4 = 22. Heartbeat subclasses reuse the
 * fields but write only the header.
 */
package com.zalvafen.mp.protocal;

import com.zalvafen.mp.util.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 最基本的协议，可以用于请求和响应
 * 
 */
public class MPBaseProMessage {
	/**
	 * 协议头长度
	 */
	public static final int SZ_HEADER = 16;

	/**
	 * 子协议头长度（messageType字段）
	 */
	public static final int SZ_SUB_HEADER_1_0 = 4;

	/**
	 * 报文长度
	 */
	protected int packetLength = 0;

	/**
	 * 消息长度
	 */
	protected int msgLength = 0;

	/**
	 * 请求Id
	 */
	protected int sequenceId = 0;

	/**
	 * 协议版本
	 */
	protected int protocalVersion = 0;

	/**
	 * 命令类型
	 */
	protected int commandId = MPProtocalConstants.PRO_MSG_TYPE_BIZ;

	/**
	 * 请求业务
	 */
	protected int messageType = 0;

	/**
	 * String内容
	 */
	protected String content = null;

	/**
	 * 业务报文字节数组
	 */
	protected byte[] contentBytes = null;

	public MPBaseProMessage() {
	}

	public MPBaseProMessage(String content, int sequenceId, int protocalVersion, int messageType) throws Exception {
		this.messageType = messageType;
		this.content = content;
		this.sequenceId = sequenceId;
		this.protocalVersion = protocalVersion;
		// The length is counted in UTF-8 bytes, not characters: two Chinese characters take 6
		// bytes, so packetLength is 26.
		this.contentBytes = content.getBytes("UTF-8");
		this.msgLength = this.contentBytes.length;
		this.packetLength = this.msgLength + MPBaseProMessage.SZ_HEADER + MPBaseProMessage.SZ_SUB_HEADER_1_0;
	}

	/**
	 * For byte arrays that start at sequenceId, with the length supplied separately; the body is
	 * packetLength - 20 bytes at offset 16. For example, 30 gives a 10-byte body.
	 */
	public boolean fromBytesWithoutPacketLength(int packetLength, byte[] bytes) throws UnsupportedEncodingException {
		boolean result = false;

		if (null != bytes) {
			this.contentBytes = new byte[packetLength - 20];
			int index = 0;
			// 字节数组不含packetLength字段
			this.sequenceId = ByteUtil.byte2int(bytes, index);
			index += 4;
			this.protocalVersion = ByteUtil.byte2int(bytes, index);
			index += 4;
			this.commandId = ByteUtil.byte2int(bytes, index);
			index += 4;
			this.messageType = ByteUtil.byte2int(bytes, index);
			index += 4;
			System.arraycopy(bytes, index, this.contentBytes, 0, this.contentBytes.length);
			this.content = new String(this.contentBytes, "UTF-8");
			result = true;
		}
		return result;
	}

	/**
	 * Expects the whole frame, length field included, such as the buffer MPApi.receiveMsg
	 * assembles; a null array leaves every field unchanged and returns false.
	 */
	public boolean fromBytesWithPacketLength(byte[] bytes) throws UnsupportedEncodingException {
		boolean result = false;
		if (null != bytes) {
			int index = 0;
			this.packetLength = ByteUtil.byte2int(bytes, index);
			index += 4;
			this.sequenceId = ByteUtil.byte2int(bytes, index);
			index += 4;
			this.protocalVersion = ByteUtil.byte2int(bytes, index);
			index += 4;
			this.commandId = ByteUtil.byte2int(bytes, index);
			index += 4;

			// A header-only frame (packetLength 16) skips the body, so messageType and content
			// keep their previous values: 0 and null on a new object.
			if (MPBaseProMessage.SZ_HEADER < this.packetLength) {
				this.messageType = ByteUtil.byte2int(bytes, index);
				index += 4;
				this.contentBytes = new byte[packetLength - 20];
				System.arraycopy(bytes, index, this.contentBytes, 0, this.contentBytes.length);
				this.content = new String(this.contentBytes, "UTF-8");
			}
			result = true;
		}
		return result;
	}

	public byte[] toBytes() throws Exception {
		// packetLength is recomputed from msgLength on every call. contentBytes and msgLength must
		// already be set through setContent or the four-argument constructor.
		this.packetLength = this.msgLength + MPBaseProMessage.SZ_HEADER + MPBaseProMessage.SZ_SUB_HEADER_1_0;

		int index = 0;

		byte[] bytes = new byte[this.packetLength];
		ByteUtil.int2byte(this.packetLength, bytes, index);
		index += 4;
		ByteUtil.int2byte(this.sequenceId, bytes, index);
		index += 4;
		ByteUtil.int2byte(this.protocalVersion, bytes, index);
		index += 4;
		ByteUtil.int2byte(this.commandId, bytes, index);
		index += 4;
		ByteUtil.int2byte(this.messageType, bytes, index);
		index += 4;

		System.arraycopy(this.contentBytes, 0, bytes, index, this.msgLength);
		return bytes;
	}

	/**
	 * @return packetLength
	 */
	public int getPacketLength() {
		return packetLength;
	}

	/**
	 * @param packetLength
	 */
	public void setPacketLength(int packetLength) {
		// The heartbeat subclasses size their output buffer from this value, so changing it
		// changes their frame length.
		this.packetLength = packetLength;
	}

	/**
	 * @return msgLength
	 */
	public int getMsgLength() {
		return msgLength;
	}

	/**
	 * @param msgLength
	 */
	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}

	/**
	 * @return sequenceId
	 */
	public int getSequenceId() {
		return sequenceId;
	}

	/**
	 * @param sequenceId
	 */
	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	/**
	 * @return protocalVersion
	 */
	public int getProtocalVersion() {
		return protocalVersion;
	}

	/**
	 * @param protocalVersion
	 */
	public void setProtocalVersion(int protocalVersion) {
		this.protocalVersion = protocalVersion;
	}

	/**
	 * @return commandId
	 */
	public int getCommandId() {
		return commandId;
	}

	/**
	 * @param commandId
	 */
	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	/**
	 * @return content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
		// contentBytes and msgLength are kept in step with the text; packetLength is updated only
		// when toBytes runs.
		this.contentBytes = content.getBytes(Charset.forName("UTF-8"));
		this.msgLength = this.contentBytes.length;
	}

	/**
	 * @return messageType
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * @param messageType
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
}
