/*
 * Single-method callback handed one result object when a task finishes.
 */
package com.tv189.gplz.myinterface;

public interface AsyncTaskFinishNoticeListener {
	public void AsyncTaskFinish(Object finishObj);
}
