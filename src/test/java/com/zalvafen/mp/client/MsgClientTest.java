/*
 * Tests the push messaging client against a PushServer replacement, which is started before each
 * test and closed after it. login() attaches an Inbox notifier to a new MsgClient and waits for
 * the login status. Inbox queues every callback, so tests can wait for an event of a given type
 * with next or check for one with has. The file also drives MPApi directly with ActiveTestThread
 * heartbeats, and checks how BaseModule starts and stops its BaseThread list using Worker.
 */
package com.zalvafen.mp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvafen.mp.biz.handler.client.impl.MPClientBizHandler_1_0_Impl;
import com.zalvafen.mp.biz.message.MPBaseMessage;
import com.zalvafen.mp.biz.message.MPChatMessage;
import com.zalvafen.mp.biz.message.MPCmdMessage;
import com.zalvafen.mp.biz.message.MPLoginStatus;
import com.zalvafen.mp.biz.message.MPPushMessage;
import com.zalvafen.mp.client.connection.ActiveTestThread;
import com.zalvafen.mp.client.connection.MPApi;
import com.zalvafen.mp.protocal.MPBaseProMessage;
import com.zalvafen.mp.protocal.MPProtocalConstants;
import com.zalvafen.mp.stubs.PushServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Login and heartbeat, sending and receiving, logout, BaseModule. */
public class MsgClientTest {
	private PushServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 is passed here, and every client reads the port actually in use from getPort.
		server = new PushServer(0);
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void loginReportsItsStatusAndHeartbeatsAreAnswered() throws Exception {
		assertEquals(Constants.LOGIN_SUCCESS, login("alice", new Inbox()).status);
		// An empty user id is refused with LOGIN_FAIL.
		assertEquals(Constants.LOGIN_FAIL, login("", new Inbox()).status);

		MPApi api = new MPApi();
		api.setHost("localhost");
		api.setPort(server.getPort());
		api.setMpBizHandler_1_0(new MPClientBizHandler_1_0_Impl("bob", "auth", "1", "token", "app"));
		assertTrue(api.connect());
		// The heartbeat thread sends active-test requests through api. The first reply read back
		// must be ACTIVETEST_RESP with a nonzero sequence id.
		ActiveTestThread heartbeat = new ActiveTestThread(api, 20);
		heartbeat.start();
		MPBaseProMessage answer = api.receiveMsg();
		heartbeat.stopThread();
		assertEquals(MPProtocalConstants.PRO_MSG_TYPE_ACTIVETEST_RESP, answer.getCommandId());
		assertTrue(answer.getSequenceId() != 0);
		api.close();
	}

	@Test
	public void chatCmdAndPushReachTheOtherClients() throws Exception {
		Inbox alice = login("alice", new Inbox());
		Inbox bob = login("bob", new Inbox());
		MPChatMessage chat = new MPChatMessage();
		chat.setContent("大盘");
		alice.client.sendMsg(chat);
		MPChatMessage gotChat = bob.next(MPChatMessage.class);
		assertEquals("大盘", gotChat.getContent());
		// The receiver sees the sending client's user id on the chat, although the test never sets
		// a sender itself.
		assertEquals("alice", gotChat.getSender().getId());

		MPCmdMessage cmd = new MPCmdMessage();
		cmd.setAction("07");
		cmd.setParam("1");
		alice.client.sendMsg(cmd);
		MPCmdMessage gotCmd = bob.next(MPCmdMessage.class);
		assertEquals("07", gotCmd.getAction());
		assertEquals("1", gotCmd.getParam());

		MPPushMessage push = new MPPushMessage();
		push.setContent("快讯");
		push.setMessageType(MPProtocalConstants.BIZ_MSG_TYPE_PUSH);
		bob.client.sendMsg(push);
		assertEquals("快讯", alice.next(MPPushMessage.class).getContent());
		// With every expected message taken, no events are left for either client, so neither
		// sender got its own message back.
		assertTrue(alice.events.isEmpty() && bob.events.isEmpty());
	}

	@Test
	public void logoutCmd17AndADroppedLink() throws Exception {
		Inbox alice = login("alice", new Inbox());
		Inbox bob = login("bob", new Inbox());
		Inbox carol = login("carol", new Inbox());
		// The third client logs out first. The ACT_TYPE_NL command from the second client then
		// reaches the first as action 17.
		carol.client.logout();
		MPCmdMessage cmd = new MPCmdMessage();
		cmd.setAction(MPProtocalConstants.ACT_TYPE_NL);
		bob.client.sendMsg(cmd);
		assertEquals("17", alice.next(MPCmdMessage.class).getAction());

		Inbox dave = login("dave", new Inbox());
		MPChatMessage chat = new MPChatMessage();
		chat.setContent("还在吗");
		bob.client.sendMsg(chat);
		assertEquals("还在吗", dave.next(MPChatMessage.class).getContent());
		// has does not wait, so this fixed pause gives any stray delivery time to arrive before
		// the checks.
		Thread.sleep(200);
		// Only the client that logged in after the command gets the chat. The first client and the
		// logged-out client get none.
		assertFalse(alice.has(MPChatMessage.class));
		assertFalse(carol.has(MPChatMessage.class));

		server.close();
		// Closing the server must reach the still-connected client as an onError event.
		assertNotNull(bob.next(Throwable.class));

		// A heartbeat on an MPApi that never connected must still end after stopThread, within the
		// join timeout.
		ActiveTestThread heartbeat = new ActiveTestThread(new MPApi(), 20);
		heartbeat.start();
		Thread.sleep(100);
		heartbeat.stopThread();
		heartbeat.join(2000);
		assertFalse("a heartbeat stopped while the link is down must end", heartbeat.isAlive());
	}

	@Test
	public void moduleStartsItsThreadsWithItsIdAndStopsAllWhenOneFails() throws Exception {
		final Worker first = new Worker();
		BaseModule module = new BaseModule();
		module.setModuleId("mp");
		module.getThreadList().add(first);
		module.getThreadList().add(new Worker());
		module.start();
		module.join();
		assertTrue(module.isActive());
		assertEquals("mp", first.moduleId);
		first.stopThread();
		// Stopping just one thread is enough to make the module report inactive.
		assertFalse(module.isActive());
		module.stopModule();

		final Worker running = new Worker();
		BaseModule failing = new BaseModule();
		failing.getThreadList().add(running);
		// The second worker throws from startThread. run must then stop the worker that already
		// started, leaving it dead and inactive and the module inactive too.
		failing.getThreadList().add(new Worker() {
			@Override
			public void startThread() {
				running.isActive();
				throw new IllegalStateException("cannot start");
			}
		});
		failing.run();
		running.join(2000);
		assertFalse(running.isAlive() || running.isActive() || failing.isActive());
	}

	/**
	 * Sets active and clears starting when it runs, then loops in one-second sleeps until active
	 * is cleared. The loop checks active only between sleeps.
	 */
	static class Worker extends BaseThread {
		@Override
		public void run() {
			active = true;
			starting = false;
			while (active) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private Inbox login(String userId, Inbox inbox) throws Exception {
		inbox.client = new MsgClient("localhost", server.getPort(), 30000);
		inbox.client.setUserId(userId);
		inbox.client.setClientType("1");
		inbox.client.setMn(inbox);
		inbox.client.login();
		// Login completes asynchronously. The status comes back through onLogin and is taken from
		// the queue, and next discards any events queued ahead of it.
		inbox.status = inbox.next(MPLoginStatus.class).getStatus();
		return inbox;
	}

	/** Collects what MsgClient hands its notifier. */
	static class Inbox implements MsgNotifier {
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		MsgClient client;
		String status;

		public void receiveMessage(MPBaseMessage message) {
			events.add(message);
		}

		public void onLogin(MPLoginStatus loginStatus) {
			events.add(loginStatus);
		}

		public void onError(Throwable error) {
			events.add(error);
		}

		<T> T next(Class<T> type) throws InterruptedException {
			// Polls in 100 ms steps for up to 5 seconds and drops every event of another type it
			// takes, so when several types are pending, the order of next calls decides what is
			// lost.
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				Object event = events.poll(100, TimeUnit.MILLISECONDS);
				if (type.isInstance(event)) {
					return type.cast(event);
				}
			}
			throw new AssertionError("no " + type.getSimpleName() + " arrived");
		}

		/**
		 * Scans only what is already queued, without waiting and without removing anything.
		 */
		boolean has(Class<?> type) {
			for (Object event : events) {
				if (type.isInstance(event)) {
					return true;
				}
			}
			return false;
		}
	}
}
