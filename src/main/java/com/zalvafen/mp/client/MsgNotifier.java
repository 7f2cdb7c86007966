/*
 * Callbacks through which MsgClient.handleMsg gives the application parsed messages, login status
 * and errors. receiveMessage can get null when a type code has no mapping.
 */
package com.zalvafen.mp.client;

import com.zalvafen.mp.biz.message.MPBaseMessage;
import com.zalvafen.mp.biz.message.MPLoginStatus;

public interface MsgNotifier {
    public void receiveMessage(MPBaseMessage message);

    public void onLogin(MPLoginStatus loginStatus);

    public void onError(Throwable message);
}
