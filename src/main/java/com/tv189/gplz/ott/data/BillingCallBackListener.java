/*
 * Single-method callback that runs the guarded action once billing authorization succeeds.
 */
package com.tv189.gplz.ott.data;

public interface BillingCallBackListener {
     
	/**
     * 具体逻辑实现方法
     */
    public void execute();
}
