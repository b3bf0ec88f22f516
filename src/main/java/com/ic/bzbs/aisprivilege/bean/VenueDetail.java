/*
 * Holds a venue's id and address parts as Strings and its position as float latitude and
 * longitude, with only the default constructor.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class VenueDetail implements Serializable {
	public String id;
	public String street;
	public String city;
	public String zip;
	public String state;
	public String country;
	public float latitude;
	public float longitude;
	
}
