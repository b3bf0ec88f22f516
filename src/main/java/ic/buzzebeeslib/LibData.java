/*
 * Process-wide queues of pending point values and badge alerts, plus a flag marking whether a
 * badge alert is animating.
 */
package ic.buzzebeeslib;

import ic.buzzebeeslib.bean.BadgeAlert;

import java.util.LinkedList;
import java.util.Queue;

public class LibData {
	public static Queue<Integer> QUEUE_POINTS = new LinkedList<Integer>();
	public static Queue<BadgeAlert> QUEUE_BADGEALERTS = new LinkedList<BadgeAlert>();
	public static boolean  gIsAnimatingBadgeAlert = false;
}
