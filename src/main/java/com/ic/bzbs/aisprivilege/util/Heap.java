/*
 * Holds logHeap, an empty static hook, so calls to it have no effect.
 */
package com.ic.bzbs.aisprivilege.util;

public class Heap {

	@SuppressWarnings("unused")
	public static void logHeap(Class clazz) {
	}
}
