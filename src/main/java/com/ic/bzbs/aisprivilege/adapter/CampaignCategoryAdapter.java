/*
 * Binds a list of CampaignCategory items to rows that each show a checkbox and a category name.
 * getView inflates a fresh campaign_category_row on every call instead of reusing convertView. The
 * inflater is static, so each new adapter replaces the one that all instances share. The checkbox,
 * root layout and name view of every row are tagged with that row's category copy, so code holding
 * any of those views can get the category back through getTag.
 */
package com.ic.bzbs.aisprivilege.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.bean.CampaignCategory;

import java.util.ArrayList;

public class CampaignCategoryAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CampaignCategory> data;
	private static LayoutInflater inflater = null;

	public CampaignCategoryAdapter(Activity a, ArrayList<CampaignCategory> items) {
		this.activity = a;
		this.data = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the category, so callers must index the list themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		CampaignCategory item = null;
		try {
			// Binds a clone of the list entry rather than the entry itself.
			item = (CampaignCategory) data.get(position).clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		View vi = inflater.inflate(R.layout.campaign_category_row, null);
		CheckBox chkCategoryName = (CheckBox) vi.findViewById(R.idCampaignCategory.chkCategoryName);

		// setSelected and setChecked both follow IsSelected, so the checkbox's selected and
		// checked states always match.
		if (item.IsSelected) {
			chkCategoryName.setSelected(true);
			chkCategoryName.setChecked(true);
		} else {
			chkCategoryName.setSelected(false);
			chkCategoryName.setChecked(false);
		}
		chkCategoryName.setTag(item);
		
		
		RelativeLayout layoutRoot = (RelativeLayout) vi.findViewById(R.idCampaignCategory.layoutRoot);
		TextView tvCategoryName = (TextView) vi.findViewById(R.idCampaignCategory.tvCategoryName);
		tvCategoryName.setText(item.Name);
		
		layoutRoot.setTag(item);
		tvCategoryName.setTag(item);

		return vi;
	}
}
