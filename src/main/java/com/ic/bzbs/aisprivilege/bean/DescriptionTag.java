/*
 * Plain holder for a tag's name, type, id, offset and length, with no logic.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class DescriptionTag implements Serializable {
	public String name = "";
	public String type = "";
	public String id;
	public int offset;
	public int length;
}
