/*
 * Replacement for the MP push server, which can't be had here. It speaks the MP frame format of
 * MPBaseProMessage (using the library's own codec): the first frame must be a login, answered
 * with an MPLoginMessageResp (status 0, or 1 and the link closed when the user id is empty);
 * heartbeats are answered with the same sequence; chat, push and cmd frames are forwarded
 * unchanged to every other logged-in client.
 */
package com.zalvafen.mp.stubs;

import com.zalvafen.mp.biz.message.MPLoginMessage;
import com.zalvafen.mp.json.JsonService;
import com.zalvafen.mp.protocal.MPActiveTestMessageResp;
import com.zalvafen.mp.protocal.MPBaseProMessage;
import com.zalvafen.mp.protocal.MPProtocalConstants;
import com.zalvafen.mp.util.ByteUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
	private final ServerSocket serverSocket;
	private final List<Socket> loggedIn = new CopyOnWriteArrayList<Socket>();

	/** Listens on localhost; port 0 picks a free port. */
	public PushServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						daemon(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
					}
				} catch (IOException closed) {
					// the server was closed
				}
			}
		});
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Stops listening and drops every client's link. */
	public void close() throws IOException {
		serverSocket.close();
		for (Socket socket : loggedIn) {
			socket.close();
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			MPBaseProMessage login = MPProtocalConstants.fromBytesWithPacketLength(readFrame(in));
			String userId = login.getMessageType() != MPProtocalConstants.BIZ_MSG_TYPE_LOGIN ? null
					: ((MPLoginMessage) JsonService.getObjectFromJsonString(login.getContent(), MPLoginMessage.class)).getUserId();
			boolean ok = userId != null && !userId.isEmpty();
			String resp = "{\"status\":" + (ok ? 0 : 1) + ",\"desc\":\"" + (ok ? "登录成功" : "用户号码为空") + "\"}";
			MPBaseProMessage reply = new MPBaseProMessage(resp, login.getSequenceId(), MPProtocalConstants.PRO_VER_1_0, MPProtocalConstants.BIZ_MSG_TYPE_LOGIN_RESP);
			reply.setCommandId(MPProtocalConstants.PRO_MSG_TYPE_BIZ_RESP);
			if (ok) {
				// registered before the reply, so a client told it is logged in already gets messages
				loggedIn.add(socket);
			}
			write(socket, reply.toBytes());
			if (!ok) {
				socket.close();
				return;
			}
			while (true) {
				byte[] frame = readFrame(in);
				MPBaseProMessage message = MPProtocalConstants.fromBytesWithPacketLength(frame);
				if (message.getCommandId() == MPProtocalConstants.PRO_MSG_TYPE_ACTIVETEST) {
					MPActiveTestMessageResp pong = new MPActiveTestMessageResp();
					pong.setSequenceId(message.getSequenceId());
					write(socket, pong.toBytes());
				} else if (message.getCommandId() == MPProtocalConstants.PRO_MSG_TYPE_BIZ) {
					for (Socket other : loggedIn) {
						if (other != socket) {
							write(other, frame);
						}
					}
				}
			}
		} catch (Exception e) {
			// the client left or its link broke
		} finally {
			loggedIn.remove(socket);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] frame = new byte[in.readInt()];
		ByteUtil.int2byte(frame.length, frame, 0);
		in.readFully(frame, 4, frame.length - 4);
		return frame;
	}

	private static void write(Socket socket, byte[] bytes) {
		synchronized (socket) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				// a broken link is dropped by its own reader
			}
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "PushServer");
		thread.setDaemon(true);
		thread.start();
	}
}
