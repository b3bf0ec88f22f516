/*
 * Holds one event's details: images, host, place, privacy, venues and invite lists. It also
 * formats the event's times for display. Two kinds of time are kept. Epoch-second longs are
 * formatted here with SimpleDateFormat, while the start_time and end_time strings are handed to
 * BBUtil with a target pattern. The four invite-friend lists start empty and are filled by
 * callers.
 */
package com.ic.bzbs.aisprivilege.bean;

import ic.buzzebeeslib.util.BBUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventDetail implements Serializable {
	public long eid;
	public String name;
	public String pic;
	public String pic_big;
	public String pic_small;
	public String pic_square;
	public String description;
	public String host;
	
	public boolean can_invite_friends;
	public String location;
	
	public int creator;
	
	public long start_time_long;
	public String start_time;
	
	public long end_time_long;
	public String end_time;
	
	public long update_time;
	
	public String privacy;
	public boolean hide_guest_list;
	
	public int mode_Event;
	public int mode_Page_Event;
	
	public ArrayList<VenueDetail> venues = new ArrayList<VenueDetail>();
	public ArrayList<EventsInviteFriends> inviteFriends = new ArrayList<EventsInviteFriends>();
	public ArrayList<EventsInviteFriends> inviteFriendsGoing = new ArrayList<EventsInviteFriends>();
	public ArrayList<EventsInviteFriends> inviteFriendsInvite = new ArrayList<EventsInviteFriends>();
	
	/**
	 * Subtracts 14 hours (60*60*14 = 50400 seconds) from start_time_long, then multiplies by 1000
	 * because Date takes milliseconds. The result is formatted in the device's default time zone,
	 * and a zero value returns an empty string instead.
	 */
	public String getstart_time_long_timeHuman(){
		String timeHuman = "";
		long time = 0;
		if (start_time_long != 0) {
			time = start_time_long - (60 * 60 * 14);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date mydate = new java.util.Date(time * 1000);
			timeHuman = dateFormat.format(mydate);
		}
		return timeHuman;
	}
	
	public String getend_time_long_timeHuman(){
		String timeHuman = "";
		long time = 0;
		if (end_time_long != 0) {
			time = end_time_long - (60 * 60 * 14);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date mydate = new java.util.Date(time * 1000);
			timeHuman = dateFormat.format(mydate);
		}
		return timeHuman;
	}
	
	/**
	 * These helpers only pick an output pattern for BBUtil.CtypeDateStringToString; the date-time,
	 * time-only and date-only variants differ in that pattern alone.
	 */
	public String getstart_date_timeHuman(){
		String timeHuman = BBUtil.CtypeDateStringToString(start_time, "", "dd MMM yyyy HH:mm");
		return timeHuman;
	}
	
	public String getend_date_timeHuman(){
		String timeHuman = BBUtil.CtypeDateStringToString(end_time, "", "dd MMM yyyy HH:mm");
		return timeHuman;
	}
	
	public String getstart_timeHuman(){
		String timeHuman = BBUtil.CtypeDateStringToString(start_time, "", "HH:mm");
		return timeHuman;
	}
	
	public String getend_timeHuman(){
		String timeHuman = BBUtil.CtypeDateStringToString(end_time, "", "HH:mm");
		return timeHuman;
	}
	
	public String getstart_dateHuman(){
		String timeHuman = BBUtil.CtypeDateStringToString(start_time, "", "dd MMM yyyy");
		return timeHuman;
	}
	
	public String getend_dateHuman(){
		String timeHuman = BBUtil.CtypeDateStringToString(end_time, "", "dd MMM yyyy");
		return timeHuman;
	}
	
	/**
	 * Turning the string into a Date is left entirely to BBUtil.GetDateFromString.
	 */
	public Date getstart_timeDate(){
		Date timeHuman = BBUtil.GetDateFromString(start_time);
		return timeHuman;
	}
	
	public Date getend_timeDate(){
		Date timeHuman = BBUtil.GetDateFromString(end_time);
		return timeHuman;
	}
	
	/**
	 * Unlike the other long-based helpers, this one has no zero check and no 14-hour shift, so an
	 * update_time of 0 formats the epoch instant in the default time zone.
	 */
	public String getupdate_timeHuman(){
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm:ss");
		Date mydate = new java.util.Date(update_time * 1000);
		String timeHuman = dateFormat.format(mydate);

		return timeHuman;	
	}

}
