/*
 * Holds one static method, showQT, which takes no arguments and has an empty body.
 */
package ic.buzzebeeslib.util;

public class QuickTourBzbs {
	public static void showQT() {}
}
