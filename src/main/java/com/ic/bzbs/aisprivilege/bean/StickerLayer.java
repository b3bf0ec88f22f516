/*
 * Pairs an on-screen SmartImageView with its name and image source, and holds the transform state
 * kept for it: current and saved Matrix, a mode, start and mid points, and the last distance.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.loopj.android.image.SmartImageView;

public class StickerLayer implements Cloneable
{
	public SmartImageView Sticker;
	public String Name;
	public String ImageSrc;
	
	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();
	public int mode = 0;
	public PointF start = new PointF();
    public PointF mid = new PointF();
    public float oldDist = 1f;
	
	public StickerLayer()
	{
		Name = "";
		ImageSrc = "";
	}

	public StickerLayer(String name, String src, SmartImageView sticker) 
	{
		Name = name;
		ImageSrc = src;
		Sticker = sticker;
	}

	/**
	 * super.clone is shallow: the copy shares the same Matrix, PointF and SmartImageView objects,
	 * so changing one matrix in place also changes the other layer's.
	 */
	public Object clone() throws CloneNotSupportedException 
	{  
		return super.clone(); 
	}
}
