/*
 * Backs a gallery with one item per QueryStreamMedia entry. The count comes from the list, and
 * getItem and getItemId return the position itself. The constructor reads a background resource id
 * from the GalleryTheme styleable and recycles the TypedArray.
 */
package com.ic.bzbs.aisprivilege.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ic.bzbs.aisprivilege.R;
import ic.buzzebeeslib.bean.QueryStreamMedia;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class WallPhotoGalleryAdapter extends BaseAdapter {

	private Context cont;
	private ArrayList<QueryStreamMedia> gImages;	
	int GalItemBg;
	
	public WallPhotoGalleryAdapter(Context context, 
			ArrayList<QueryStreamMedia> images) {
		cont = context;
		gImages = images;	
		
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
		// Returns a new SmartImageView on every call, ignoring convertView and the media at
		// position, so no image URL or layout params are set.
		SmartImageView imgView = new SmartImageView(cont);		
		return imgView;
	}
}
