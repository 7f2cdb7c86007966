/*
 * Runs a standalone demo. It starts a PushServer replacement on port 8900, logs two MsgClients in,
 * sends a chat from the first and prints whether the second received it, then logs both out and
 * exits. Two CountDownLatches coordinate the steps: one counts the two login callbacks and the
 * other counts the chat delivery.
 */
package com.zalvafen.mp.example;

import com.zalvafen.mp.biz.message.MPBaseMessage;
import com.zalvafen.mp.biz.message.MPChatMessage;
import com.zalvafen.mp.biz.message.MPLoginStatus;
import com.zalvafen.mp.client.MsgClient;
import com.zalvafen.mp.client.MsgNotifier;
import com.zalvafen.mp.stubs.PushServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example: starts the push server replacement, logs two clients in, sends a chat from one and
 * prints what the other receives, then logs both out.
 */
public class MsgClientExample {

	public static void main(String[] args) throws Exception {
		PushServer server = new PushServer(8900);
		// Each login callback counts this latch down, whatever status it reports.
		final CountDownLatch loggedIn = new CountDownLatch(2);
		final CountDownLatch received = new CountDownLatch(1);
		MsgClient alice = client("alice", server.getPort(), loggedIn, null);
		MsgClient bob = client("bob", server.getPort(), loggedIn, received);
		loggedIn.await(10, TimeUnit.SECONDS);

		MPChatMessage chat = new MPChatMessage();
		chat.setContent("今天大盘怎么看？");
		alice.sendMsg(chat);
		System.out.println(received.await(10, TimeUnit.SECONDS) ? "delivered" : "nothing delivered");

		alice.logout();
		bob.logout();
		server.close();
		// System.exit ends the process even if client or server threads are still running.
		System.exit(0);
	}

	static MsgClient client(final String userId, int port, final CountDownLatch loggedIn, final CountDownLatch received) {
		MsgClient client = new MsgClient("localhost", port, 30000);
		client.setUserId(userId);
		client.setAuth("example");
		client.setClientType("1");
		client.setMn(new MsgNotifier() {
			public void receiveMessage(MPBaseMessage message) {
				// Only the client given a received latch reports chats. The sender is passed null
				// and ignores incoming messages.
				if (message instanceof MPChatMessage && received != null) {
					MPChatMessage chat = (MPChatMessage) message;
					System.out.println(userId + " received a chat from " + chat.getSender().getId() + ": " + chat.getContent());
					received.countDown();
				}
			}

			public void onLogin(MPLoginStatus status) {
				System.out.println(userId + " login status " + status.getStatus());
				loggedIn.countDown();
			}

			public void onError(Throwable error) {
				System.out.println(userId + " link closed: " + error.getMessage());
			}
		});
		client.login();
		return client;
	}
}
