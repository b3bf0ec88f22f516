/*
 * Collects an event's start and end as separate date and time values, and joins each pair into one
 * timestamp string of the form yyyy-MM-ddTHH:mm:00.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.util.Date;

public class EventCreateData {
	public Date EventDateStart = null;
	public Date EventTimeStart = null;
	public Date EventDateEnd = null;
	public Date EventTimeEnd = null;

	/**
	 * The date part comes from EventDateStart and the time part from EventTimeStart, read through
	 * the deprecated Date getters. getYear counts from 1900 and getMonth from zero, hence the
	 * +1900 and +1. Seconds are always 00, and a null field throws NullPointerException.
	 */
	public String getEventDateTimeStart() {
		String result = "";
		String strDate = String.format("%04d",
				EventDateStart.getYear() + 1900)
				+ "-"
				+ String.format("%02d", EventDateStart.getMonth() + 1)
				+ "-"
				+ String.format("%02d", EventDateStart.getDate());

		String strTime = String.format("%02d", EventTimeStart.getHours())
				+ ":"
				+ String.format("%02d",
						EventTimeStart.getMinutes()) + ":00";

		result = strDate + "T" + strTime;

		return result;
	}

	public String getEventDateTimeEnd() {
		String result = "";
		String strDate = String.format("%04d",
				EventDateEnd.getYear() + 1900)
				+ "-"
				+ String.format("%02d", EventDateEnd.getMonth() + 1)
				+ "-"
				+ String.format("%02d", EventDateEnd.getDate());

		String strTime = String.format("%02d", EventTimeEnd.getHours()) + ":"
				+ String.format("%02d", EventTimeEnd.getMinutes()) + ":00";

		result = strDate + "T" + strTime;

		return result;
	}
}
