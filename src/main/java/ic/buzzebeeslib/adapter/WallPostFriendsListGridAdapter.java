/*
 * Feeds a grid of Friend cells, each showing the friend's name and profile picture loaded through
 * the shared ImageFetcher with a profile placeholder. New cells are inflated and their views
 * cached in a ViewHolder tag; every cell, new or recycled, then gets its holder from that tag and
 * is bound to a clone of the friend, which is also stored on the image view.
 */
package ic.buzzebeeslib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Friend;

import java.util.ArrayList;

public class WallPostFriendsListGridAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The caller's list, shared by reference; add appends to it without notifying observers.
	 */
	private ArrayList<Friend> data;
	private static LayoutInflater inflater = null;
	private ImageFetcher gImageFetcher;

	public WallPostFriendsListGridAdapter(Activity a, ArrayList<Friend> d,
			ImageFetcher iFetcher) {
		activity = a;
		gImageFetcher = iFetcher;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(Friend object) {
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
		Friend bean = null;

		try {

			bean = (Friend) data.get(position).clone();
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}

		if (convertView == null) {
			// new View
			vi = inflater.inflate(R.layout.bz_wall_post_friend_grid_row, null);
			// A new cell is made focusable but not focusable in touch mode, and any pending long
			// press on it is cancelled.
			vi.setFocusable(true);
			vi.setFocusableInTouchMode(false);
			vi.cancelLongPress();
			holder = new ViewHolder();

			holder.imgFriend = (ImageView) vi.findViewById(R.id.grid_item_image);
			holder.tvName = (TextView) vi.findViewById(R.id.grid_item_title);

			vi.setTag(holder);
		} else {
			// Re-use View.
			vi = convertView;
		}

		// Both branches reach here, so the holder always comes from the tag; for a new cell it is
		// the one just stored.
		holder = (ViewHolder) vi.getTag();
		
		holder.tvName.setText(bean.name);

		// No progress bar is passed, and the profile placeholder drawable stands in while the
		// friend's picture loads.
		gImageFetcher.loadImage(bean.picture, holder.imgFriend, null,
				R.drawable.bz_image_profile_fb_m, false);

		// Stores the cloned Friend on the image view so code holding that view can get the friend
		// bound to it.
		holder.imgFriend.setTag(bean);

		return vi;
	}

	public static class ViewHolder {
		public TextView tvName;
		public ImageView imgFriend;
	}
}
