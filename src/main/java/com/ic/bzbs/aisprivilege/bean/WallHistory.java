/*
 * Records a wall's uid and type strings with a list and an item position; the field defaults of
 * "0" and 0 are always replaced, since the only constructor assigns all four.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class WallHistory implements Serializable {
	public String paramUID = "0";
	public String paramTYPE = "0";
	public int mListPosition = 0;
	public int mItemPosition = 0;
	
	public WallHistory(String paramUID, String paramTYPE, int mListPosition, int mItemPosition)
	{
		this.paramUID = paramUID;
		this.paramTYPE = paramTYPE;
		this.mListPosition = mListPosition;
		this.mItemPosition = mItemPosition;
	}
}
