/*
 * Shows StickerSet items as rows, each with a set name and a picture loaded through a shared
 * ImageFetcher. A row is inflated only when convertView is null. Its image, name and progress bar
 * are cached in a ViewHolder kept as the row's tag, so recycled rows are only rebound. add appends
 * to the caller's own list and does not notify, so the view refreshes only after
 * notifyDataSetChanged is called elsewhere.
 */
package com.ic.bzbs.aisprivilege.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.bean.StickerSet;

import java.util.ArrayList;

public class KeyboardStickerSetAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<StickerSet> data;
	/**
	 * One per instance; each constructor sets it to an inflater from its own activity.
	 */
	private LayoutInflater inflater = null;
	
	private ImageFetcher gImageFetcher;

	public KeyboardStickerSetAdapter(Activity a, ArrayList<StickerSet> items, ImageFetcher pImageFetcher) {
		this.activity = a;
		this.gImageFetcher = pImageFetcher;

		this.data = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(StickerSet item){
		data.add(item);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Gives back the position rather than the StickerSet, so callers must look up data
		// themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		StickerSet item = null;
		try {
			// Binds a clone of the StickerSet instead of the list entry itself.
			item = (StickerSet) data.get(position).clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			row = inflater.inflate(R.layout.keyboard_stickerset_row, null);

			holder = new ViewHolder();
			
			holder.progressBarLoading = (ProgressBar) row.findViewById(R.idKeyboardStickerSetRow.progressBarLoading);
			holder.imgStickerSet  = (ImageView) row.findViewById(R.idKeyboardStickerSetRow.imgStickerSet);		
			holder.tvStickerSetName  = (TextView) row.findViewById(R.idKeyboardStickerSetRow.tvStickerSetName);	
			
			row.setTag(holder);

		} else {
			// Recycled rows already carry the holder set when they were inflated, so findViewById
			// is not repeated.
			holder = (ViewHolder) row.getTag();
		}
		
		// The progress bar is hidden on every bind, so it never shows while the picture loads.
		holder.progressBarLoading.setVisibility(View.GONE);		
		holder.tvStickerSetName.setText(item.Name);
		// Every bind calls loadImage with the current set's PictureUrl, which points a recycled
		// image view at its new picture.
		gImageFetcher.loadImage(item.PictureUrl, holder.imgStickerSet, true);
		return row;
	}

	/**
	 * Holds the child views of a keyboard_stickerset_row so recycled rows can be rebound without
	 * new lookups.
	 */
	public static class ViewHolder {		

		public ImageView imgStickerSet;
		public TextView tvStickerSetName;
		public ProgressBar progressBarLoading;
	}
}
