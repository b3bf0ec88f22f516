/*
 * Pairs an int type code with a url; the one-argument constructor leaves url null.
 */
package com.ic.bzbs.aisprivilege.bean;

public class TagAttachment {
	public int type;
	public String url;
	
	public TagAttachment(int param, String content2)
	{
		type = param;
		url = content2;
	}
	
	public TagAttachment(int param)
	{
		type = param;
	}
}
