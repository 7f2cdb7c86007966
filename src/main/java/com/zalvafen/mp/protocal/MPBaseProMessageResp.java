package com.zalvafen.mp.protocal;

/**
 * 响应协议
 * 
 */
public class MPBaseProMessageResp extends MPBaseProMessage {

}
