/*
 * A synchronized counter that returns 1, 2, and so on up to Integer.MAX_VALUE, then wraps to 1, so
 * it never returns 0.
 */
package com.zalvafen.mp.util;

/**
 * 报文序列号生成器：线程安全，递增，从不为 0
 */
public class SequenceGenerator {

	private static int sequence = 0;

	public static synchronized int nextSequence() {
		sequence = sequence == Integer.MAX_VALUE ? 1 : sequence + 1;
		return sequence;
	}
}
