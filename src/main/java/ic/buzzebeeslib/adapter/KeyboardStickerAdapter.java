/*
 * Feeds a list of Sticker rows: each row shows the sticker's text and loads its picture through
 * the shared ImageFetcher, with a progress bar shown while it loads. The list is the caller's,
 * held by reference, and recycled rows reuse their cached child views through the ViewHolder
 * stored as the row's tag.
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
import ic.buzzebeeslib.bean.Sticker;

import java.util.ArrayList;

public class KeyboardStickerAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The caller's list itself, not a copy; add and getCount both work on it.
	 */
	private ArrayList<Sticker> data;
	private LayoutInflater inflater = null;
	private ImageFetcher gImageFetcher;

	public KeyboardStickerAdapter(Activity a, ArrayList<Sticker> d,
			ImageFetcher iFetcher) {
		activity = a;
		gImageFetcher = iFetcher;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends to the shared list without notifying observers, so call notifyDataSetChanged
	 * afterwards for the view to show the new row.
	 */
	public void add(Sticker object) {
		data.add(object);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return (Object) data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder = null;
		Sticker bean = null;
		try {

			bean = (Sticker) data.get(position).clone();
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}

		if (convertView == null) {

			vi = inflater.inflate(R.layout.bz_keyboard_sticker_row, null);
			holder = new ViewHolder();

			holder.progressBarLoading = (ProgressBar) vi
					.findViewById(R.id.progressBarLoading);
			holder.imgSticker = (ImageView) vi.findViewById(R.id.imgSticker);
			holder.tvStickerName = (TextView) vi
					.findViewById(R.id.tvStickerName);

			// The tag lets a recycled row skip the findViewById lookups; the else branch reads it
			// back as a ViewHolder.
			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}

		holder.tvStickerName.setText(bean.Text);

		gImageFetcher.loadImage(bean.PictureUrl, holder.imgSticker,
				holder.progressBarLoading, R.drawable.bz_pixel100, true);

		return vi;
	}

	public static class ViewHolder {
		public ImageView imgSticker;
		public TextView tvStickerName;
		public ProgressBar progressBarLoading;
	}
}
