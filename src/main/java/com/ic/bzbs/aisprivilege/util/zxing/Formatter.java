/*
 * Declares a single operation that turns a raw result string into formatted text.
 */
package com.ic.bzbs.aisprivilege.util.zxing;

interface Formatter {
	String format(final String rawResult);
}
