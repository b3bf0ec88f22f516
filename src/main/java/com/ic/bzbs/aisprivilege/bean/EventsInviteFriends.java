/*
 * Holds one invitable friend plus the UI flags selected, invited and not-editable, all false by
 * default.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class EventsInviteFriends implements Serializable{
	public String name;
	public String picture;
	public String info;
	public String id;
	
	public boolean is_selected = false;
	public boolean is_invited = false;
	
	public boolean is_not_edit_invited = false;
}
