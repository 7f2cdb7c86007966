/*
 * Client facade for one user's connection. login builds an MPApi carrying a handler with the
 * stored credentials, then starts an MPSession thread and an ActiveTestThread given milActTime.
 * sendMsg turns a business message into a protocol message and sends it through the session.
 * handleMsg routes incoming protocol messages, exceptions and login status to the MsgNotifier.
 * Credentials must be set before login, and the notifier before anything reaches handleMsg.
 */
package com.zalvafen.mp.client;

import com.zalvafen.mp.biz.handler.client.impl.MPClientBizHandler_1_0_Impl;
import com.zalvafen.mp.biz.message.MPBaseMessage;
import com.zalvafen.mp.biz.message.MPChatMessage;
import com.zalvafen.mp.biz.message.MPCmdMessage;
import com.zalvafen.mp.biz.message.MPLoginStatus;
import com.zalvafen.mp.biz.message.User;
import com.zalvafen.mp.client.connection.ActiveTestThread;
import com.zalvafen.mp.client.connection.MPApi;
import com.zalvafen.mp.client.connection.MPSession;
import com.zalvafen.mp.protocal.MPBaseProMessage;
import com.zalvafen.mp.protocal.MPProtocalConstants;
import com.zalvafen.mp.util.SequenceGenerator;

public class MsgClient {

    private MPSession session;

    private ActiveTestThread activeThread;

    private int port = 8900;

    private String host = "127.0.0.1";

    private MPApi mpApi = null;

    private MsgNotifier mn = null;

    private String userId;

    private String auth;

    private String clientType;

    private String usrToken;

    private String appId;

    /**
     * This default is replaced by the constructor's value and is handed to ActiveTestThread at
     * login.
     */
    private int milActTime = 30000;

    /**
     * The host and port defaults are replaced here too, so only the passed values are used.
     */
    public MsgClient(String host, int port, int milActTime) {

        this.port = port;
        this.host = host;
        this.milActTime = milActTime;
    }

    /**
     * 登录
     */
    public void login() {
        // Stopping and dropping any earlier session and check thread first lets login be called
        // again to reconnect without leaving the old threads running.
        if (this.session != null) {
            this.session.stopThread();
            this.session = null;
        }
        if (this.activeThread != null) {
            this.activeThread.stopThread();
            this.activeThread = null;
        }
        mpApi = new MPApi();

        // The handler copies the credentials now, so setters called after login take effect only
        // at the next login.
        MPClientBizHandler_1_0_Impl bizHandler = new MPClientBizHandler_1_0_Impl(userId, auth, clientType, usrToken, appId);
        mpApi.setMpBizHandler_1_0(bizHandler);
        mpApi.setHost(host);
        mpApi.setPort(port);
        // The session gets this client as well as the API.
        this.session = new MPSession(mpApi, this);
        this.session.setName("MPSession");
        this.session.start();
        this.activeThread = new ActiveTestThread(mpApi, milActTime);
        this.activeThread.setName("MPActiveTest");
        this.activeThread.start();
    }

    /**
     * 登出，停止会话与链路检测线程。
     */
    public void logout() {
        // Requires an earlier login, since both fields are null until then. The fields are not
        // cleared, and a later login stops them again.
        this.activeThread.stopThread();
        this.session.stopThread();
    }

    // 发送消息
    public void sendMsg(MPBaseMessage message) throws Exception {
        // The sender is only the stored userId; it is attached to cmd and chat messages only.
        User sender = new User();
        sender.setId(userId);
        // Only cmd and chat messages get a sender and a fixed type; other messages keep the type
        // already set on them.
        if (message instanceof MPCmdMessage) {
            ((MPCmdMessage) message).setSender(sender);
            message.setMessageType(MPProtocalConstants.BIZ_MSG_TYPE_CMD);
        } else if (message instanceof MPChatMessage) {
            ((MPChatMessage) message).setSender(sender);
            message.setMessageType(MPProtocalConstants.BIZ_MSG_TYPE_CHAT);
        }
        String content = message.toJsonString();
        // Each send draws a new sequence number. For classes other than cmd and chat, the type
        // code is whatever messageType already holds, which is 0 if never set.
        int seq = SequenceGenerator.nextSequence();
        MPBaseProMessage proMessage = new MPBaseProMessage(content, seq, MPProtocalConstants.PRO_VER_1_0, message.getMessageType());
        this.session.send(proMessage);
    }

    public void handleMsg(Object message) {
        if (message instanceof MPBaseProMessage) {
            MPBaseProMessage pmessage = (MPBaseProMessage) message;
            // The result is null for type codes MPBaseMessage does not map.
            MPBaseMessage mpMessage = MPBaseMessage.getBizMsgFromProMsg(pmessage);
            // 指令 "17" 时登出
            if (mpMessage instanceof MPCmdMessage && MPProtocalConstants.ACT_TYPE_NL.equals(((MPCmdMessage) mpMessage)
                    .getAction())) {
                // The threads are stopped before the notifier receives this command.
                logout();
            }
            // The notifier also receives null for unmapped type codes, and mn must be set or this
            // throws.
            mn.receiveMessage(mpMessage);
        } else if (message instanceof Exception) {
            mn.onError((Exception) message);
        } else if (message instanceof MPLoginStatus) {
            mn.onLogin((MPLoginStatus) message);
        }
    }

    public MsgNotifier getMn() {
        return mn;
    }

    public void setMn(MsgNotifier mn) {
        this.mn = mn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getUsrToken() {
        return usrToken;
    }

    public void setUsrToken(String usrToken) {
        this.usrToken = usrToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

}
