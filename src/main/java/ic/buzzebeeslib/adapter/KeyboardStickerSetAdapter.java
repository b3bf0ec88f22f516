/*
 * Feeds a list of StickerSet rows, each showing the set's name and its picture, which the shared
 * ImageFetcher loads while the row's progress bar shows. Rows are built from the
 * bz_keyboard_stickerset_row layout once and then recycled, with their child views cached in a
 * ViewHolder tag so rebinding only sets text and starts a load.
 */
package ic.buzzebeeslib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.StickerSet;

import java.util.ArrayList;

public class KeyboardStickerSetAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Held by reference: changes the caller makes to this list, or makes through add, change what
	 * getCount reports.
	 */
	private ArrayList<StickerSet> data;
	private LayoutInflater inflater = null;
	private ImageFetcher gImageFetcher;

	public KeyboardStickerSetAdapter(Activity a, ArrayList<StickerSet> d,
			ImageFetcher iFetcher) {
		activity = a;
		gImageFetcher = iFetcher;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Adds to the shared list without calling notifyDataSetChanged, so the caller must do that for
	 * the new set to appear.
	 */
	public void add(StickerSet object) {
		data.add(object);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder = null;
		StickerSet bean = null;
		try {

			bean = (StickerSet) data.get(position).clone();
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}

		if (convertView == null) {

			vi = inflater.inflate(R.layout.bz_keyboard_stickerset_row, null);
			holder = new ViewHolder();

			holder.progressBarLoading = (ProgressBar) vi
					.findViewById(R.id.progressBarLoading);
			holder.imgStickerSet = (ImageView) vi
					.findViewById(R.id.imgStickerSet);
			holder.tvStickerSetName = (TextView) vi
					.findViewById(R.id.tvStickerSetName);

			// Caching the three child views on the row means a recycled convertView needs no
			// further lookups; the else branch casts the tag back.
			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}

		holder.tvStickerSetName.setText(bean.Name);

		gImageFetcher.loadImage(bean.PictureUrl, holder.imgStickerSet,
				holder.progressBarLoading, R.drawable.bz_pixel100, true);

		return vi;
	}

	public static class ViewHolder {
		public ImageView imgStickerSet;
		public TextView tvStickerSetName;
		public ProgressBar progressBarLoading;
	}
}
