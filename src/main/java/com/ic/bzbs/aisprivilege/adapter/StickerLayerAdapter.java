/*
 * Lists the StickerLayer entries of a sticker composition, each row showing a preview image, the
 * layer name and a delete area. getView inflates a fresh sticker_layer_row every time, binding a
 * clone of the entry. The layer named "{background}" gets no preview and no delete area. Other
 * rows tag their delete area with the position, so the layer to remove can be found by index.
 */
package com.ic.bzbs.aisprivilege.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.bean.StickerLayer;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class StickerLayerAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<StickerLayer> data;
	/**
	 * Static, so every instance uses the inflater of the most recently built adapter.
	 */
	private static LayoutInflater inflater = null;

	public StickerLayerAdapter(Activity a, ArrayList<StickerLayer> items) {
		this.activity = a;
		this.data = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the StickerLayer.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		StickerLayer item = null;
		try {
			item = (StickerLayer) data.get(position).clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		// Inflated on every call; convertView is ignored, so nothing from a previous row carries
		// over.
		View vi = inflater.inflate(R.layout.sticker_layer_row, null);

		SmartImageView imgImagePreview = (SmartImageView) vi.findViewById(R.idStickerLayerRow.imgImagePreview);
		TextView tvLayerName = (TextView) vi.findViewById(R.idStickerLayerRow.tvLayerName);
		RelativeLayout layoutDelete = (RelativeLayout) vi.findViewById(R.idStickerLayerRow.layoutDelete);
		
		// Exact, case-sensitive match on the name; a null Name throws NullPointerException here.
		if(item.Name.equals("{background}")){
			imgImagePreview.setVisibility(View.GONE);
			layoutDelete.setVisibility(View.GONE);
		}else{
			// The preview is loaded from the layer's ImageSrc.
			imgImagePreview.setImageUrl(item.ImageSrc, false, 0,true, R.drawable.t1_1, 200, 200);
			imgImagePreview.setVisibility(View.VISIBLE);
			layoutDelete.setVisibility(View.VISIBLE);
		}
		tvLayerName.setText(item.Name);
		
		// Stores the row index on the delete area so code holding that view can tell which layer
		// it belongs to.
		layoutDelete.setTag(position);
		
		return vi;
	}
}
