/*
 * Wraps one BuzzebeesNotification reference; clone copies only the wrapper, so the copy and the
 * original share that notification.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class NotificationMerge implements Serializable, Cloneable {

	public NotificationMerge(BuzzebeesNotification pBuzzebeesNotification) {
		
		this.buzzebeesNotification = pBuzzebeesNotification;	
	}

	public BuzzebeesNotification buzzebeesNotification;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
