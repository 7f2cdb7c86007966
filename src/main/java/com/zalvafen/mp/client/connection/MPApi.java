/*
 * Holds one socket to the server and moves whole length-prefixed frames over it. connect opens a
 * new socket to host and port, writes the login frame produced by the business handler, reads one
 * reply frame, and sets connected from the handler's verdict on that reply. Every frame starts
 * with a 16-byte header whose first int is the total frame length, header included. readBytes and
 * writeBytes lock readLock and writeLock separately, so a heartbeat thread and a receiving thread
 * can share one instance. Any framing or I/O failure closes the socket, which clears connected.
 */
package com.zalvafen.mp.client.connection;

import com.zalvafen.mp.biz.handler.client.MPClientBizHandler_1_0;
import com.zalvafen.mp.protocal.MPBaseProMessage;
import com.zalvafen.mp.protocal.MPProtocalConstants;
import com.zalvafen.mp.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * MP API封装类
 * 
 */
public class MPApi {

	/**
	 * 服务器地址
	 */
	private String host;

	/**
	 * 服务器端口
	 */
	private int port;

	/**
	 * 读取报文锁
	 */
	private Object readLock = new Object();

	/**
	 * 写报文锁
	 */
	private Object writeLock = new Object();

	/**
	 * socket超时时间
	 */
	private int soTimeout = MPProtocalConstants.SESSION_TIME_OUT;

	/**
	 * MP业务处理器1.0
	 */
	private MPClientBizHandler_1_0 mpBizHandler_1_0 = null;

	/**
	 * 连接建立的socket
	 */
	private Socket socket;

	/**
	 * boolean true表示已经与服务器建立socket
	 */
	private boolean connected;

	public MPApi() {

	}

	/**
	 * Wraps a socket that is already open and marks it connected without sending a login.
	 */
	public MPApi(Socket socket) {
		this.socket = socket;
		this.connected = true;
	}

	/**
	 * 与服务器建立socket连接，并发送签入报文
	 */
	public synchronized boolean connect() throws IOException {
		// Closes the previous socket first, but only if it is still flagged as connected.
		disconnect();
		this.socket = new Socket(host, port);
		// 构造发送报文
		MPBaseProMessage mpBaseMessage = mpBizHandler_1_0.getLoginMessage();
		// 发送报文
		try {
			// A failure while building or writing the login frame closes the new socket and is
			// rethrown as an IOException.
			this.writeBytes(mpBaseMessage.toBytes());
		} catch (Exception e) {
			close();
			throw new IOException(e.getMessage());
		}
		// 接收签入应答报文
		byte[] packetLengthBytes = new byte[MPBaseProMessage.SZ_HEADER];
		byte[] bytes = null;
		try {
			// Reads the header first to learn the frame length. For example, cmdLen 36 copies the
			// 16 header bytes, then reads the remaining 20 bytes from offset 16.
			readBytes(packetLengthBytes, 0, MPBaseProMessage.SZ_HEADER);
			int cmdLen = ByteUtil.byte2int(packetLengthBytes, 0);
			// A length smaller than the header cannot describe a valid frame, so the stream is
			// treated as corrupt and closed.
			if (cmdLen < MPBaseProMessage.SZ_HEADER) {
				close();
				throw new IOException("read stream error,cmdLen=" + cmdLen + ",close connection");
			}
			bytes = new byte[cmdLen];
			System.arraycopy(packetLengthBytes, 0, bytes, 0, MPBaseProMessage.SZ_HEADER);

			readBytes(bytes, MPBaseProMessage.SZ_HEADER, cmdLen - MPBaseProMessage.SZ_HEADER);
		} catch (IOException e) {
			close();
			throw (e);
		}

		try {
			// 根据接收到的报文生成MPBaseProMessage对象
			MPBaseProMessage resp = MPProtocalConstants.fromBytesWithPacketLength(bytes);
			// 把接收到的登录报文对象进行处理
			connected = this.mpBizHandler_1_0.handleLoginResp(resp);
			if (!connected) {
				close();
			}
		} catch (Exception e) {
			close();
			throw new IOException("connect error:" + e.getMessage());
		}
		return connected;
	}

	/**
	 * 与服务器断开连接
	 */
	public synchronized void disconnect() {
		if (connected) {
			close();
		}
	}

	/**
	 * 发送消息到服务器，向服务器发送业务或心跳报文
	 */
	public void sendMsg(MPBaseProMessage baseMsg) throws IOException {
		// 报文为空则不发送数据
		if (baseMsg == null) {
			return;
		}
		// The check uses only the flag, so a socket closed by another thread without clearing the
		// flag fails in writeBytes instead.
		if (!connected) {
			throw new IOException("socket has not established");
		}
		// 向服务器发送报文
		try {
			// Any exception from toBytes or the write, including a heartbeat reply refused for a
			// zero sequence id, surfaces as an IOException; this method does not close the
			// connection.
			this.writeBytes(baseMsg.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * 接收服务器发送的消息，接收到业务应答、业务递送或心跳报文
	 */
	public MPBaseProMessage receiveMsg() throws IOException {
		if (!connected) {
			throw new IOException("socket has not established");
		}
		MPBaseProMessage resp = null;
		byte[] packetLengthBytes = new byte[MPBaseProMessage.SZ_HEADER];
		byte[] bytes = null;
		try {
			// Same framing as the login reply: a 16-byte header, then cmdLen - 16 body bytes. Any
			// read failure closes the socket before the exception is rethrown.
			readBytes(packetLengthBytes, 0, MPBaseProMessage.SZ_HEADER);
			int cmdLen = ByteUtil.byte2int(packetLengthBytes, 0);
			if (cmdLen < MPBaseProMessage.SZ_HEADER) {
				close();
				throw new IOException(Thread.currentThread().getName() + " read stream error,cmdLen=" + cmdLen + ",close connection");
			}
			bytes = new byte[cmdLen];
			System.arraycopy(packetLengthBytes, 0, bytes, 0, MPBaseProMessage.SZ_HEADER);

			readBytes(bytes, MPBaseProMessage.SZ_HEADER, cmdLen - MPBaseProMessage.SZ_HEADER);
		} catch (IOException e) {
			close();
			throw (e);
		}
		try {
			// 根据接收到的报文生成MPBaseProMessage对象
			resp = MPProtocalConstants.fromBytesWithPacketLength(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			throw new IOException("build SMGPBaseMessage error:" + e.getMessage());
		}
		return resp;
	}

	/**
	 * 从socket读取len个字节到bytes的offset处，流提前结束时抛出IOException
	 */
	private void readBytes(byte bytes[], int offset, int len) throws IOException {
		if (socket.isClosed()) {
			throw new IOException("Socket is closed");
		}
		// The timeout is set again before every read, so a blocked read fails with a
		// SocketTimeoutException (an IOException) after soTimeout ms, and callers then close the
		// connection.
		this.socket.setSoTimeout(this.soTimeout);
		InputStream in = socket.getInputStream();
		synchronized (readLock) {
			int l = len;
			int o = offset;
			while (l > 0) {
				// read may return fewer bytes than asked. With len 20, a return of 8 leaves l at
				// 12 for the next pass; -1 means the peer ended the stream.
				int rl = in.read(bytes, o, l);
				if (rl > -1) {
					o += rl;
					l -= rl;
				} else {
					throw new IOException("stream closed after " + (len - l) + " of " + len + " bytes");
				}
			}
		}
	}

	/**
	 * 向socket写入字节数组
	 */
	private void writeBytes(byte[] bytes) throws IOException {
		if (socket.isClosed()) {
			throw new IOException("Socket is closed");
		}
		// Holding writeLock keeps one frame's bytes together when the session and heartbeat
		// threads write at the same moment.
		synchronized (writeLock) {
			OutputStream out = socket.getOutputStream();
			out.write(bytes);
			out.flush();
		}
	}

	/**
	 * 关闭socket连接
	 */
	public void close() {
		try {
			// connected is cleared only if close succeeds; any exception, including one for a
			// socket that was never set, is swallowed and leaves the flag unchanged.
			this.socket.close();
			this.connected = false;
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * @return connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * @param connected
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * @return host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return socket
	 */
	public Socket getSocket() {
		return socket;
	}

	/**
	 * @param socket
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * @return soTimeout
	 */
	public int getSoTimeout() {
		return soTimeout;
	}

	/**
	 * @param soTimeout
	 */
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Only host and port are shown; the connection state is not included.
		sb.append("SMGPApi:[").append("host=").append(this.host).append(",").append("port=").append(this.port).append(",").append("]");
		return sb.toString();
	}

	public MPClientBizHandler_1_0 getMpBizHandler_1_0() {
		return mpBizHandler_1_0;
	}

	public void setMpBizHandler_1_0(MPClientBizHandler_1_0 mpBizHandler_1_0) {
		this.mpBizHandler_1_0 = mpBizHandler_1_0;
	}
}
