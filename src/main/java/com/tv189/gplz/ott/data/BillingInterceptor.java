/*
 * Contract for checking billing authorization before an action runs, either starting an Intent or
 * calling a callback.
 */
package com.tv189.gplz.ott.data;

import android.app.Activity;
import android.content.Intent;

public interface BillingInterceptor {

	/**
	 * 点证理财跳转鉴权
	 */
    public boolean authorize(Activity activity,  final Intent intent);
    /**
     * 鉴权通过后执行回调，listener可以是null
     */
    public boolean authorize(Activity activity, final BillingCallBackListener listener);
    
}
