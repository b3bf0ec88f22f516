/*
 * Plain holder for a friend entry; is_selected starts false until it is set.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class Friend implements Serializable {

	public String id;
	public String picture;
	public String name;
	public String info;
	public boolean is_selected;
	
}
