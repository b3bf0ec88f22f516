/*
 * Shows Sticker items as rows, each with a name and a picture loaded through a shared
 * ImageFetcher. Rows follow the view-holder pattern: a row is inflated only when convertView is
 * null, and its child views are cached in a ViewHolder stored as the row's tag. add appends to the
 * same list the caller passed to the constructor and does not call notifyDataSetChanged, so the
 * list view shows the new item only after the adapter is notified.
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
import com.ic.bzbs.aisprivilege.bean.Sticker;

import java.util.ArrayList;

public class KeyboardStickerAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Sticker> data;
	/**
	 * Per instance, set by the constructor from the adapter's activity.
	 */
	private LayoutInflater inflater = null;
	
	private ImageFetcher gImageFetcher;

	public KeyboardStickerAdapter(Activity a, ArrayList<Sticker> items, ImageFetcher pImageFetcher) {
		this.activity = a;
		this.gImageFetcher = pImageFetcher;

		this.data = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(Sticker item){
		data.add(item);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the Sticker; callers read data by index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Sticker item = null;
		try {
			item = (Sticker) data.get(position).clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			row = inflater.inflate(R.layout.keyboard_sticker_row, null);

			holder = new ViewHolder();
			
			holder.progressBarLoading = (ProgressBar) row.findViewById(R.idKeyboardStickerRow.progressBarLoading);
			holder.imgSticker  = (ImageView) row.findViewById(R.idKeyboardStickerRow.imgSticker);		
			holder.tvStickerName  = (TextView) row.findViewById(R.idKeyboardStickerRow.tvStickerName);	
			
			row.setTag(holder);

		} else {
			// A recycled row got its ViewHolder tag when it was first inflated, so the cast holds
			// as long as convertView comes from this adapter.
			holder = (ViewHolder) row.getTag();
		}
		
		//SET TEXT
		holder.tvStickerName.setText(item.Text);
		
		// The spinner is hidden before the load is started, so it never stays visible in these
		// rows.
		holder.progressBarLoading.setVisibility(View.GONE);		
		// loadImage is called on every bind, so a recycled row is pointed at its new sticker's
		// PictureUrl.
		gImageFetcher.loadImage(item.PictureUrl, holder.imgSticker, true);
		return row;
	}

	/**
	 * Caches the three child views of a keyboard_sticker_row so that recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {		

		public ImageView imgSticker;
		public TextView tvStickerName;
		public ProgressBar progressBarLoading;
	}
}
