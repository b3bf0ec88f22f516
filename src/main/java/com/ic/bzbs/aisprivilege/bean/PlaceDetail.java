/*
 * Plain holder for a place's id, name, category, address parts and coordinates; it does no parsing
 * of its own.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class PlaceDetail implements Serializable {
	public String id;
	public String name;
	public String category;
	public String street;
	public String city;
	public String state;
	public String zip;
	public String country;
	public float latitude;
	public float longitude;
}
