/*
 * Plain holder for an event being edited: name, place, detail, start and end as separate date and
 * time strings, photo URI, id, a privacy flag and the chosen invitees.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Evented implements Serializable{
	public String EventName;
	public String EventWhere;
	public String EventDetail;
	public String EventDateStart;
	public String EventTimeStart;
	public String EventDateEnd;
	public String EventTimeEnd;
	public String EventPhotoUri;
	public String EventID;
	
	public boolean EventPrivacy = false;
	
	public ArrayList<EventsInviteFriends> eventsInviteFriends = new ArrayList<EventsInviteFriends>();
	

}
