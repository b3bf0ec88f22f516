/*
 * Renders NotificationMerge entries as notification rows, choosing the picture, text and type icon
 * from the ObjectType of each entry's buzzebeesNotification. getView reuses convertView through a
 * ViewHolderNotiRow tag, applies a font loaded from assets and shades unread rows. It then calls
 * setNotificationTime, which turns CreateTime, a string of epoch seconds, into a relative "time
 * ago" label built from string resources. The data list is public, and the constructor replaces it
 * with the caller's list, so outside code can change it directly. Entries with no
 * buzzebeesNotification get only the font and the position tag; their views keep whatever a
 * recycled row showed.
 */
package com.ic.bzbs.aisprivilege.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.bean.NotificationMerge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationListAdapter extends BaseAdapter {
	
	private String TAG = NotificationListAdapter.class.getName();

	private Context context;
	private LayoutInflater mInflater;
	private ImageFetcher gImageFetcher;
	
	/**
	 * The empty list is only a default; the constructor always replaces it with the list it is
	 * given.
	 */
	public ArrayList<NotificationMerge> data = new ArrayList<NotificationMerge>();
	public NotificationMerge gNotificationItem;	
	public ListView parentListView;

	public NotificationListAdapter(Context pContext,
			ArrayList<NotificationMerge> pNotification, ImageFetcher pImageFetcher) {
		this.data = pNotification;
		this.context = pContext;
		this.gImageFetcher = pImageFetcher;
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Every position gives null here and id 0 below, so callers must read data by position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderNotiRow holder;

		NotificationMerge item = null;
		try {
			item = (NotificationMerge) data.get(position).clone();
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}

		// A view without a tag cannot supply a holder, so it is handled like a missing view. A new
		// row is inflated with parent supplying layout params but without attaching it (false).
		if (convertView == null || convertView.getTag() == null) {

			convertView = mInflater.inflate(R.layout.notification_list_row,
					parent, false);

			holder = new ViewHolderNotiRow();
			
			holder.layoutMain = (RelativeLayout) convertView.findViewById(R.idNotificationRow.layoutMain);
			
			holder.profile_pic = (ImageView) convertView
					.findViewById(R.idNotificationRow.profile_pic);
			holder.notification_agencyName = (TextView) convertView
					.findViewById(R.idNotificationRow.notification_agencyName);
			holder.notification_detail = (TextView) convertView
					.findViewById(R.idNotificationRow.notification_detail);
			holder.notification_time = (TextView) convertView
					.findViewById(R.idNotificationRow.tvNotificationTime);
			holder.notification_type = (ImageView) convertView
					.findViewById(R.idNotificationRow.imgNotificationType);
			
			// Looked up by the same id as layoutMain, so both fields refer to the same view.
			holder.notiRoot = (RelativeLayout) convertView.findViewById(R.idNotificationRow.layoutMain);

			holder.defaultScaleType = holder.profile_pic.getScaleType();
			convertView.setTag(holder);

		} else {
			holder = (ViewHolderNotiRow) convertView.getTag();
		}
		
		try {
			// The font is read from assets on every bind. Any failure is swallowed and the three
			// text views keep their current typeface.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/kit55p.ttf");
			holder.notification_agencyName.setTypeface(font);
			holder.notification_detail.setTypeface(font);
			holder.notification_time.setTypeface(font);
			
		} catch (Exception e) {}

		if (item.buzzebeesNotification != null) {
			   
			 // Both branches set a colour because rows are recycled; without the white case, a
			 // read item could keep the unread shade of the row's previous item.
			 if (!item.buzzebeesNotification.IsRead) {
				  holder.notiRoot.setBackgroundColor(0xfff0f0f2);
			 }else {
				  holder.notiRoot.setBackgroundColor(android.graphics.Color.WHITE);
			 }	

			holder.notification_agencyName.setText("");
			holder.profile_pic.setScaleType(holder.defaultScaleType);

			// Matching is case-sensitive, and equals is called on ObjectType, so a null ObjectType
			// throws NullPointerException.
			if (item.buzzebeesNotification.ObjectType.equals("campaign")) {

				// The picture URL is the AppSetting API base plus the campaign's ID.
				String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + item.buzzebeesNotification.campaignObject.ID + "/picture";
				gImageFetcher.loadImage(img_url, holder.profile_pic);
				holder.notification_agencyName
						.setText(item.buzzebeesNotification.campaignObject.AgencyName);
				holder.notification_detail
						.setText(item.buzzebeesNotification.campaignObject.Name);
				holder.notification_type
						.setImageResource(R.drawable.icon_noti_ais_mk);
				setNotificationTime(
						holder.notification_time,
						item.buzzebeesNotification.CreateTime);

			} else if (item.buzzebeesNotification.ObjectType.equals("badge")) {

				// Badges request the large picture by badge id and show it centred inside the
				// image view.
				String img_url = AppSetting.API_URL_BUZZEBEES + "api/badge/" + item.buzzebeesNotification.badgeObject.id + "/picture?type=large";
				gImageFetcher.loadImage(img_url, holder.profile_pic);
				holder.profile_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				String newline = System.getProperty("line.separator");
				// Two lines of detail text; for example, a badge with 50 points reads its name,
				// then "You earned 50 points.", split by the platform's line separator.
				holder.notification_detail
						.setText(item.buzzebeesNotification.badgeObject.name
								+ newline + "You earned "
								+ item.buzzebeesNotification.badgeObject.points
								+ " points.");
				holder.notification_type.setImageResource(R.drawable.icon_badge);
				setNotificationTime(
						holder.notification_time,
						item.buzzebeesNotification.CreateTime);

			} else if (item.buzzebeesNotification.ObjectType.equals("message")) {

				// Message and link notifications use local drawables instead of fetching a
				// picture.
				holder.profile_pic.setImageResource(R.drawable.icon_ais_48);
				holder.notification_detail
						.setText(item.buzzebeesNotification.messageObject.message);
				holder.notification_type
						.setImageResource(R.drawable.icon_buzzebees);
				setNotificationTime(
						holder.notification_time,
						item.buzzebeesNotification.CreateTime);

			} else if (item.buzzebeesNotification.ObjectType.equals("comment")) {

				// Comment notifications show the commenter's profile picture, found by the
				// comment's UserId.
				String img_url = AppSetting.API_URL_BUZZEBEES + "api/profile/" + item.buzzebeesNotification.commentObject.UserId + "/picture";
				gImageFetcher.loadImage(img_url, holder.profile_pic);
				holder.notification_detail
						.setText(item.buzzebeesNotification.commentObject.Message);
				holder.notification_type
						.setImageResource(R.drawable.icon_comment);
				setNotificationTime(
						holder.notification_time,
						item.buzzebeesNotification.CreateTime);

			} else if (item.buzzebeesNotification.ObjectType.equals("link")) {

				holder.profile_pic.setImageResource(R.drawable.icon_noti);
				holder.notification_detail
						.setText(item.buzzebeesNotification.linkObject.message);
				holder.notification_type
						.setImageResource(R.drawable.icon_buzzebees);
				setNotificationTime(
						holder.notification_time,
						item.buzzebeesNotification.CreateTime);

			} else {
				// Unknown types only set the detail text; the picture, icon and time views keep
				// what the recycled row last showed.
				holder.notification_detail.setText("unknow notification");
			}
			 
			 // Sets IsCallUnreaded on the bound item's notification once the row has been filled;
			 // the check only skips a flag that is already true.
			 if (!item.buzzebeesNotification.IsCallUnreaded) {
				 item.buzzebeesNotification.IsCallUnreaded = true;
			   }
		}

		// Tags the row's main layout with its position, so code holding that view can recover the
		// row index.
		holder.layoutMain.setTag(position);
		return convertView;
	}

	/**
	 * Writes a relative age into tvTime. The absolute gap between now and epochTime picks a bucket
	 * of seconds, minutes, hours or days, and the count is truncated. A count of exactly 1 uses
	 * its own singular string, and any other count is written as the number, a space and the
	 * plural string.
	 */
	public void setNotificationTime(TextView tvTime, String epochTime) {
		// Long.parseLong throws NumberFormatException on null or non-numeric text, and nothing
		// here catches it, so it propagates out of getView.
		long epoch = Long.parseLong(epochTime);
		// Seconds are scaled to milliseconds; "1400000000" becomes 1400000000000 ms.
		java.util.Date nTime = new java.util.Date(epoch * 1000);

		Calendar calendar = Calendar.getInstance();
		long current = calendar.getTimeInMillis();

		long update = nTime.getTime();
		// abs makes a time in the future read like a past time of the same distance.
		long timeago = Math.abs(current - update);

		// Ties go to the earlier branch, so exactly 60000 ms shows "60" plus time_2. Gaps from
		// 1000 to 1999 ms give the singular time_1, and gaps under a second show "0".
		if (timeago <= 60000) {
			int time = (int) (timeago / 1000);
			if (time == 1)
				tvTime.setText(context
						.getString(R.string.notification_lable_time_1));
			else
				tvTime.setText(Integer.toString(time) + " "
						+ context.getString(R.string.notification_lable_time_2));
		} else if (timeago <= 3600000 && timeago >= 60000) {
			// 90000 ms gives 1 and the singular time_3; 150000 ms gives "2" plus time_4.
			int time = (int) (timeago / 60000);
			if (time == 1)
				tvTime.setText(context
						.getString(R.string.notification_lable_time_3));
			else
				tvTime.setText(Integer.toString(time) + " "
						+ context.getString(R.string.notification_lable_time_4));

		} else if (timeago <= 86400000 && timeago >= 3600000) {
			// 10800000 ms gives "3" plus time_6; exactly 86400000 still lands here as "24".
			int time = (int) (timeago / 3600000);
			if (time == 1)
				tvTime.setText(context
						.getString(R.string.notification_lable_time_5));
			else
				tvTime.setText(Integer.toString(time) + " "
						+ context.getString(R.string.notification_lable_time_6));

		} else {
			// Only gaps over one day reach this branch; 100000000 ms gives 1 and the singular
			// time_7.
			int time = (int) (timeago / 86400000);
			if (time == 1)
				tvTime.setText(context
						.getString(R.string.notification_lable_time_7));
			else
				tvTime.setText(Integer.toString(time) + " "
						+ context.getString(R.string.notification_lable_time_8));
		}

	}

	/**
	 * Caches a notification_list_row's views; layoutMain and notiRoot point to the same layout.
	 */
	class ViewHolderNotiRow {

		public ImageView profile_pic;
		public TextView notification_agencyName;
		public TextView notification_detail;
		public TextView notification_time;
		public ImageView notification_type;
		
		public RelativeLayout layoutMain;		
		public RelativeLayout notiRoot;
		public ImageView.ScaleType defaultScaleType;

	}

}
