/*
 * Backs a Gallery with one image view per URL string in the given list. The constructor reads a
 * background resource from the GalleryTheme styleable once, and every item view uses it. Item size
 * depends on AppSetting.screenWidth. getItem and getItemId both return the position.
 */
package com.ic.bzbs.aisprivilege.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class StickerGalleryAdapter extends BaseAdapter {

	private Context cont;
	private ArrayList<String> gImages;
	int GalItemBg;

	public StickerGalleryAdapter(Context context, ArrayList<String> images) {
		cont = context;
		gImages = images;
		
		// The first GalleryTheme attribute gives the item background, or 0 if it is unset. recycle
		// must come after reading and returns the TypedArray to the system.
		TypedArray typArray = context.obtainStyledAttributes(R.styleable.GalleryTheme);
		GalItemBg = typArray.getResourceId(0, 0);
		typArray.recycle(); 
	}

	@Override
	public int getCount() {
		return gImages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		// A new SmartImageView is built on every call; convertView is never reused.
		SmartImageView imgView = new SmartImageView(cont);	
		
		String photo_src = gImages.get(position);
		imgView.setImageUrl(photo_src, false, 10,true, R.drawable.t1_1, 200, 200);				

		// Sizes are in pixels: a screenWidth of 240 or less gives 48 by 48 items, and 320 gives
		// 128 by 128.
		if (AppSetting.screenWidth <= 240) {
			imgView.setLayoutParams(new Gallery.LayoutParams(48, 48));
		} else {
			imgView.setLayoutParams(new Gallery.LayoutParams(128, 128));
		}

		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Applies the background resource read in the constructor.
		imgView.setBackgroundResource(GalItemBg);
		return imgView;
	}
}
