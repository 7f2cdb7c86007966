/*
 * Checks the MP wire codec and the message mapping built on it. Frames are encoded with toBytes
 * and decoded with MPProtocalConstants.fromBytesWithPacketLength, whose input begins with the
 * frame's total length. Business frames carry a JSON body, and its message type picks the
 * MPBaseMessage subclass in both directions. The last test sets SequenceGenerator's static counter
 * by reflection, and that state carries over to any later test in the same JVM.
 */
package com.zalvafen.mp.protocal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvafen.mp.biz.message.MPBaseMessage;
import com.zalvafen.mp.biz.message.MPChatMessage;
import com.zalvafen.mp.biz.message.MPCmdMessage;
import com.zalvafen.mp.biz.message.MPLoginMessage;
import com.zalvafen.mp.biz.message.MPLoginMessageResp;
import com.zalvafen.mp.biz.message.MPPushMessage;
import com.zalvafen.mp.util.SequenceGenerator;

import java.lang.reflect.Field;

import org.junit.Test;

public class MPCodecTest {

	@Test
	public void businessFrameRoundTripsBigEndian() throws Exception {
		String json = "{\"content\":\"你好\"}";
		byte[] bytes = new MPBaseProMessage(json, 0x01020304, 1, 3).toBytes();
		// The UTF-8 body is 20 bytes here (18 ASCII bytes plus two three-byte characters), so the
		// frame is 40 bytes: a 20-byte header plus the body.
		int length = 20 + json.getBytes("UTF-8").length;
		assertEquals(length, bytes.length);
		// Length and sequence id are big-endian. Casting the length to a single byte checks it
		// fully only while it stays under 256, as 40 does.
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) length, 1, 2, 3, 4 }, java.util.Arrays.copyOf(bytes, 8));

		MPBaseProMessage back = MPProtocalConstants.fromBytesWithPacketLength(bytes);
		assertEquals(0x01020304, back.getSequenceId());
		// No command id is passed to the four-argument constructor, yet the decoded frame must
		// carry the business command.
		assertEquals(MPProtocalConstants.PRO_MSG_TYPE_BIZ, back.getCommandId());
		assertEquals(3, back.getMessageType());
		assertEquals(json, back.getContent());

		// A message built field by field must encode to the same bytes, so the no-argument
		// constructor must end up with the same command id.
		MPBaseProMessage bySetters = new MPBaseProMessage();
		bySetters.setSequenceId(0x01020304);
		bySetters.setProtocalVersion(1);
		bySetters.setMessageType(3);
		bySetters.setContent(json);
		assertArrayEquals(bytes, bySetters.toBytes());
	}

	@Test
	public void heartbeatFrameHasHeaderOnly() throws Exception {
		MPActiveTestMessage ping = new MPActiveTestMessage();
		ping.setSequenceId(-7);
		byte[] bytes = ping.toBytes();
		// A heartbeat is the 16-byte header alone, hence the null content. The negative sequence
		// must survive the round trip.
		assertEquals(16, bytes.length);
		MPBaseProMessage back = MPProtocalConstants.fromBytesWithPacketLength(bytes);
		assertEquals(MPProtocalConstants.PRO_MSG_TYPE_ACTIVETEST, back.getCommandId());
		assertEquals(-7, back.getSequenceId());
		assertNull(back.getContent());

		// A reply whose sequenceId was never set must fail to encode. AssertionError is an Error,
		// so the catch below cannot swallow it.
		try {
			new MPActiveTestMessageResp().toBytes();
			throw new AssertionError("a reply without sequence must not encode");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("sequenceId"));
		}
	}

	@Test
	public void businessMessagesMapByType() throws Exception {
		MPChatMessage chat = new MPChatMessage();
		chat.setContent("hi");
		MPBaseProMessage chatFrame = MPBaseMessage.getProMsgFromBizMsg(chat);
		assertEquals(3, chatFrame.getMessageType());
		assertEquals("hi", ((MPChatMessage) MPBaseMessage.getBizMsgFromProMsg(chatFrame)).getContent());

		MPCmdMessage cmd = new MPCmdMessage();
		cmd.setAction("17");
		MPBaseProMessage cmdFrame = MPBaseMessage.getProMsgFromBizMsg(cmd);
		assertEquals(5, cmdFrame.getMessageType());
		assertEquals("17", ((MPCmdMessage) MPBaseMessage.getBizMsgFromProMsg(cmdFrame)).getAction());

		assertEquals(1, MPBaseMessage.getProMsgFromBizMsg(new MPLoginMessage()).getMessageType());
		// A push message has no outgoing mapping and gives null. It is only decoded, as type 4
		// below.
		assertNull(MPBaseMessage.getProMsgFromBizMsg(new MPPushMessage()));

		MPBaseProMessage push = new MPBaseProMessage("{\"content\":\"news\"}", 1, 1, 4);
		assertEquals("news", ((MPPushMessage) MPBaseMessage.getBizMsgFromProMsg(push)).getContent());
		MPBaseProMessage loginResp = new MPBaseProMessage("{\"status\":1,\"desc\":\"no\"}", 1, 1, 0x10000001);
		assertEquals(1, ((MPLoginMessageResp) MPBaseMessage.getBizMsgFromProMsg(loginResp)).getStatus());
		// An unmapped type, 9 here, decodes to null instead of throwing.
		assertNull(MPBaseMessage.getBizMsgFromProMsg(new MPBaseProMessage("{}", 1, 1, 9)));
	}

	@Test
	public void sequenceIncreasesAndSkipsZeroOnWrap() throws Exception {
		int first = SequenceGenerator.nextSequence();
		// Because of &&, the second call runs only when the first value is non-zero, and
		// consecutive values must differ by one.
		assertTrue(first != 0 && SequenceGenerator.nextSequence() == first + 1);
		Field sequence = SequenceGenerator.class.getDeclaredField("sequence");
		sequence.setAccessible(true);
		// The counter is forced to Integer.MAX_VALUE under SequenceGenerator's class lock. The
		// next call must then give 1, skipping both the overflowed negative value and zero.
		synchronized (SequenceGenerator.class) {
			sequence.setInt(null, Integer.MAX_VALUE);
		}
		assertEquals(1, SequenceGenerator.nextSequence());
	}
}
