/*
 * Holds references to the intro overlay's views so AnimationIntro can drive them: three root
 * layouts it shows and hides, the back and next controls with their labels, and two step images it
 * swaps while paging.
 */
package com.ic.bzbs.aisprivilege.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IntroHolder
{
	public RelativeLayout layoutIntroRoot0;
	public RelativeLayout layoutIntroRoot;
	
	public RelativeLayout layoutButtonRoot;
	
	public LinearLayout layoutButton;
	
	public RelativeLayout layoutBack;
	public RelativeLayout layoutNext;
	
	public TextView tvBack;
	public TextView tvNext;
	
	public ImageView imageBack;
	public ImageView imageNext;
	
	public ImageView imageIntro1;
	public ImageView imageIntro2;
		
}
