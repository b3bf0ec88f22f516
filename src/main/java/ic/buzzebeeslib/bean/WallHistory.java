/*
 * Stores two string parameters and two int positions, all passed in once to the constructor. The
 * fields stay public and can be changed afterwards.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

/**
 * ประวัติของ wall
 */
public class WallHistory implements Serializable {
	public String paramUID;
	public String paramTYPE;
	public int mListPosition;
	public int mItemPosition;
	
	public WallHistory(String paramUID, String paramTYPE, int mListPosition, int mItemPosition){
		this.paramUID = paramUID;
		this.paramTYPE = paramTYPE;
		this.mListPosition = mListPosition;
		this.mItemPosition = mItemPosition;
	}
}
