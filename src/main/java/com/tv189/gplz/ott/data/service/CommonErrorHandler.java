/*
 * Classifies interface result codes and posts failures to a main-thread Handler. Any code other
 * than null, "0" or "00" is an error, so isError passes it to handlerError, which wraps it in a
 * handlerMessageObj and sends it with what HANDLER_LOOPMSG. gsonError, netError and requestError
 * push fixed codes through the same path.
 */
package com.tv189.gplz.ott.data.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 接口异常统一类定义
 */
public class CommonErrorHandler {

    /**
     * Message what value that handleMessage checks to recognise its own posts.
     */
    private int HANDLER_LOOPMSG = 41233;
    private static CommonErrorHandler instance;

    public static CommonErrorHandler getInstance() {
        if (instance == null)
            instance = new CommonErrorHandler();
        return instance;
    }

    private CommonErrorHandler() {
    }

    public void gsonError() {
        isError("10001", "数据解析错误");
    }

    public void netError() {
        isError("5001", "网络未连接");
    }

    public void requestError() {
        isError("5002", "请求错误/超时");
    }

    /**
     * 接口错误判断，异常时交给 handlerError 处理
     *
     * @return true: 异常, false:正常
     */
    public boolean isError(String errorCode, String errorMsg) {
        // For example, "5002" is posted and returns true, while "00" or null returns false without
        // posting.
        if (errorCode != null && !errorCode.equalsIgnoreCase("0") && !errorCode.equalsIgnoreCase("00")) {
            handlerError(errorCode, errorMsg);
            return true;
        }
        return false;
    }

    /**
     * 接口错误判断，不对错误进行处理
     *
     * @return true: 异常, false:正常
     */
    public boolean isErrorWithoutHandle(String errorCode, String errorMsg) {
        return errorCode != null && !errorCode.equalsIgnoreCase("0") && !errorCode.equalsIgnoreCase("00");
    }

    /**
     * 处理异常情况
     */
    public void handlerError(String errorCode, String errorMsg) {
        // errorCode must be non-null here; code "-201" gets a fixed storage-card message instead
        // of the caller's.
        if (errorCode.equalsIgnoreCase("-201")) {
            handler.sendMessage(handler.obtainMessage(HANDLER_LOOPMSG, new handlerMessageObj(errorCode, "未找到存储卡")));
        } else {
            handler.sendMessage(handler.obtainMessage(HANDLER_LOOPMSG, new handlerMessageObj(errorCode, errorMsg)));
        }
    }

    /**
     * Returns "" for null or blank input, otherwise prefixes a colon, so "超时" becomes ":超时".
     */
    private String getErrorMsgCustom(String errorMsg) {
        if (errorMsg == null || errorMsg.trim().equalsIgnoreCase(""))
            return "";
        return ":" + errorMsg;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread reported
     * the error.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_LOOPMSG) {
                // The cast holds because handlerError is the only sender of this what value.
                handlerMessageObj msgObj = (handlerMessageObj) msg.obj;
                String errorCode = msgObj.errorCode;
                String errorMsg = msgObj.errorMsg;
                if (errorMsg != null) {
                    if (errorMsg.contains("fail")
                            || errorMsg.contains("??")) {

                    } else if (errorMsg.contains("？？")) {

                    }
                }

            }
        }
    };

    public class handlerMessageObj {
        public handlerMessageObj(String errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public String errorCode;
        public String errorMsg;
    }
}
