/*
 * Defines a single no-argument callback whose execute() method returns nothing.
 */
package com.tv189.gplz.ott.utils;

public interface CallBackListener{
	
	public void execute();

}
