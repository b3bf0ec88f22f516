/*
 * Wraps one notification so it can be held and cloned as a single unit.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

public class NotificationMerge implements Serializable, Cloneable{
	
	public NotificationBuzzebees buzzebeesNotification;
	
	public NotificationMerge(NotificationBuzzebees pBuzzebeesNotification) {
		super();
		this.buzzebeesNotification = pBuzzebeesNotification;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so a clone shares the same NotificationBuzzebees instance.
		return super.clone();
	}
}
