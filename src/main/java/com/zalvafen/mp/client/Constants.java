/*
 * Shared values: string login result codes 0, 1 and 2, and a blocking-queue timeout of 3.
 */
package com.zalvafen.mp.client;

public class Constants {
    public final static String LOGIN_SUCCESS = "0";

    public final static String LOGIN_FAIL = "1";

    public final static String LOGIN_ERROR = "2";
    
    public final static long BLOCKING_QUEUE_TIMEOUT = 3;
}
