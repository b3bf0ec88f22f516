package com.ic.bzbs.aisprivilege.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageFetcher;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.NotificationBuzzebees;
import ic.buzzebeeslib.bean.NotificationMerge;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DialogUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiUtil {
	private static final String LOGCAT="buzzebees.dashboard.noti";

	private ProgressBar gPbloading;
	private Runnable gRunnable;
	private NotificationListAdapter notiAdapter;
	private ArrayList<NotificationMerge> gNotificationMerge = new ArrayList<NotificationMerge>();
	private ArrayList<NotificationMerge> gNotificationMergeNew = new ArrayList<NotificationMerge>();
	private RelativeLayout gLayoutRootOfNotification;
	private PullToRefreshListView gNotificationList;
	private boolean gLoadingMoreNotiOld = false;
	private RelativeLayout gLayoutNotiSeemore;
	private Handler gHandler;
	private TextView gTvNotification;
	private View gNotiFooterListView;
	private String TAG = NotiUtil.class.getName();

	public boolean gIsShowNotification = false;
	private int gUnreadCount = 0;
	
	private ImageFetcher gImageFetcher;
	private Activity paramActivity;
	private RelativeLayout paramLayoutNotification, paramLayoutNotificationRed ;
	private TextView  paramTvNotiUnread;

	public NotiUtil(Activity pActivity, RelativeLayout pLayoutNotification, RelativeLayout pLayoutNotificationRed, TextView pTvNotiUnread,
			ImageFetcher pImageFetcher) {
		paramActivity = pActivity;
		paramLayoutNotification = pLayoutNotification;
		paramLayoutNotificationRed = pLayoutNotificationRed;
		paramTvNotiUnread = pTvNotiUnread;
		paramTvNotiUnread.setVisibility(View.GONE);
		gImageFetcher = pImageFetcher;

		gHandler = new Handler();
	}

	public void loadBuzzebeesNotifyForCount() {
		if (paramActivity == null) {
			return;
		}
		if (!UserLogin.GetTokenBuzzeBees(paramActivity).equals("")) {
			gUnreadCount = 0;
			String url = AppSetting.API_URL_BUZZEBEES + "api/noti?mode=full&token=" + UserLogin.GetTokenBuzzeBees(paramActivity)
					+ "&format=json";
			// The token is masked in the log
			Log.i(LOGCAT, "(loadBuzzebeesNotifyForCount)url=" + AppSetting.API_URL_BUZZEBEES + "api/noti?mode=full&token=***&format=json");
			BuzzbeesRestClient.get(url, null, new GetBuzzebeesNotificationForCountListener());
		}
	}

	public void loadBuzzebeesNotify(boolean is_load_cache) {
		if (!UserLogin.GetTokenBuzzeBees(paramActivity).equals("")) {
			String url = AppSetting.API_URL_BUZZEBEES + "api/noti?token=" + UserLogin.GetTokenBuzzeBees(paramActivity)
					+ "&format=json";
			// The token is masked in the log
			Log.i(LOGCAT, "(loadBuzzebeesNotify)url=" + AppSetting.API_URL_BUZZEBEES + "api/noti?token=***&format=json");
			BuzzbeesRestClient.get(url, null, new GetBuzzebeesNotificationListener(is_load_cache));
		}
	}

	public void doShowNotification() {
		if (paramActivity == null) {
			return;
		}
		if (!gIsShowNotification) {
			gIsShowNotification = true;
			paramLayoutNotification.setVisibility(View.VISIBLE);

			setNotificationUnread();
			loadBuzzebeesNotify(false);
			if (gNotificationList == null) {
				LayoutInflater layoutInflater = (LayoutInflater) paramActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View viewNotification = layoutInflater.inflate(R.layout.notification_list2,null);
				gLayoutRootOfNotification = (RelativeLayout) viewNotification.findViewById(R.id.layoutRootNotification);
				gNotificationList = (PullToRefreshListView) viewNotification.findViewById(R.id.listNotification);

				paramLayoutNotification.addView(gLayoutRootOfNotification);

				gTvNotification = (TextView) viewNotification.findViewById(R.id.tvNotification);

				LanguageSetting.SetLanguage(paramActivity);
				gTvNotification.setText(paramActivity.getString(R.string.notification_header));

				Typeface font = Typeface.createFromAsset(paramActivity.getAssets(), "fonts/kit55p.ttf");
				gTvNotification.setTypeface(font);
				paramTvNotiUnread.setTypeface(font);

				gHandler.post(new Runnable() {
					@Override
					public void run() {
						// Add footer
						gNotiFooterListView = paramActivity.getLayoutInflater().inflate(R.layout.wall_list_footer, null);
						gNotificationList.addFooterView(gNotiFooterListView);
						gNotiFooterListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
						gNotificationList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
							@Override
							public void onRefresh() {
								gNotificationMerge = new ArrayList<NotificationMerge>();
								loadBuzzebeesNotifyForCount();
								loadBuzzebeesNotify(false);
							}
						});

						gNotificationList.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {

							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

								int lastInScreen = firstVisibleItem + visibleItemCount;
								if (notiAdapter == null) {
									return;
								}
								if (gNotificationMerge.size() <= 0) {
									return;
								}
								if (lastInScreen == totalItemCount) {
									
									if (!gLoadingMoreNotiOld ) {
										try {
											gRunnable = new Runnable() {
												public void run() {
													gHandler.post(new Runnable() {
														public void run() {
															gNotiFooterListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
														}
													});
												} // end run
											}; // end Runnable

											Thread thread = new Thread(null, gRunnable, "MagentoBackground");
											thread.start();
										} catch (Exception ex) {
											Log.i(LOGCAT, "Error While Load More Notification...:" + ex.getMessage());
										}
									}
								}
							} // END of Scroll
						});
					}
				});

				gNotificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							doNotification(position - 1);
						} catch (Exception e) {

						}
					}
				});
			}
			LanguageSetting.SetLanguage(paramActivity.getApplicationContext());
			gTvNotification.setText(paramActivity.getString(R.string.notification_header));
			gHandler.post(new Runnable() {

				@Override
				public void run() {
					if (notiAdapter == null) {
						if ((gNotificationMerge != null) && (gNotificationMerge.size() > 0)) {
							notiAdapter = new NotificationListAdapter(paramActivity, gNotificationMerge, gImageFetcher);
							gNotificationList.setAdapter(notiAdapter);
						} else {
							gNotificationList.setAdapter(null);
						}
					} else {
						notiAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			gIsShowNotification = false;
			paramLayoutNotification.setVisibility(View.GONE);
		}
	}

	private void doNotification(int position) {
		if (paramActivity == null) {
			return;
		}
		int indexClick = position;
		try {

			if (gNotificationMerge.get(indexClick).buzzebeesNotification != null) {

				setNotificationUnread();
				
				if (gNotificationMerge.get(indexClick).buzzebeesNotification.ObjectType.equals("campaign")) {
					gIsShowNotification = false;
					paramLayoutNotification.setVisibility(View.GONE);

					if ((paramActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {

						Campaign campaign = gNotificationMerge.get(indexClick).buzzebeesNotification.campaignObject;
						Intent intent = new Intent(paramActivity, CampaignDetailAISActivity.class);
						intent.putExtra("campaign_id", Integer.valueOf(campaign.ID));
						intent.putExtra("campaign", campaign);
						paramActivity.startActivity(intent);
					} else if ((paramActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 3) {
						Campaign campaign = gNotificationMerge.get(indexClick).buzzebeesNotification.campaignObject;
						Intent intent = new Intent(paramActivity, CampaignDetailAISActivity.class);
						intent.putExtra("campaign_id", Integer.valueOf(campaign.ID));
						intent.putExtra("campaign", campaign);
						paramActivity.startActivity(intent);
					} else if ((paramActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 2) {
						Campaign campaign = gNotificationMerge.get(indexClick).buzzebeesNotification.campaignObject;
						Intent intent = new Intent(paramActivity, CampaignDetailAISActivity.class);
						intent.putExtra("campaign_id", Integer.valueOf(campaign.ID));
						intent.putExtra("campaign", campaign);
						paramActivity.startActivity(intent);
					} else if ((paramActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 1) {
						Campaign campaign = gNotificationMerge.get(indexClick).buzzebeesNotification.campaignObject;
						Intent intent = new Intent(paramActivity, CampaignDetailAISActivity.class);
						intent.putExtra("campaign_id", Integer.valueOf(campaign.ID));
						intent.putExtra("campaign", campaign);
						paramActivity.startActivity(intent);
					}
				} else if (gNotificationMerge.get(indexClick).buzzebeesNotification.ObjectType.equals("message")) {
					
					DialogUtil.showDialogMessage(paramActivity, gNotificationMerge.get(indexClick).buzzebeesNotification.messageObject.message);
				} else if (gNotificationMerge.get(indexClick).buzzebeesNotification.ObjectType.equals("comment")) {

				} else if (gNotificationMerge.get(indexClick).buzzebeesNotification.ObjectType.equals("link")) {

				}

			}
		} catch (Exception e) {
			showToast("Can't access data. Please try again later.");

		}
	}

	private void showToast(final String msg) {
		gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(paramActivity, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	class NotificationListAdapter extends BaseAdapter {
		private String TAG = NotiUtil.NotificationListAdapter.class.getName();
		private LayoutInflater mInflater;
		private Context context;
		private ImageFetcher gImageFetcher;
		public NotificationMerge gNotificationItem;
		public ListView parentListView;
		public ArrayList<NotificationMerge> data = new ArrayList<NotificationMerge>();

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public NotificationListAdapter(Context pContext, ArrayList<NotificationMerge> pNotification, ImageFetcher pImageFetcher) {
			data = pNotification;
			context = pContext;
			gImageFetcher = pImageFetcher;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			NotificationMerge notification = null;
			try {
				notification = (NotificationMerge) data.get(position).clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			ViewHolderNotiRow holder;
			View vi = convertView;

			if ((convertView == null) || (vi.getTag() == null)) {
				vi = mInflater.inflate(R.layout.notification_list_row, parent, false);
				holder = new ViewHolderNotiRow();

				holder.layoutMain = (RelativeLayout) vi.findViewById(R.id.layoutMain);
				holder.profile_pic = (ImageView) vi.findViewById(R.id.profile_pic);
				holder.notification_agencyName = (TextView) vi.findViewById(R.id.notification_agencyName);
				holder.notification_detail = (TextView) vi.findViewById(R.id.notification_detail);
				holder.notification_time = (TextView) vi.findViewById(R.id.tvNotificationTime);
				holder.notification_type = (ImageView) vi.findViewById(R.id.imgNotificationType);

				holder.notiRoot = (RelativeLayout) vi.findViewById(R.id.layoutMain);
				vi.setTag(holder);

			} else {
				holder = (ViewHolderNotiRow) vi.getTag();
			}
			try {
				Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/kit55p.ttf");

				holder.notification_agencyName.setTypeface(font);
				holder.notification_detail.setTypeface(font);
				holder.notification_time.setTypeface(font);
			} catch (Exception e) {

			}

			if (notification.buzzebeesNotification != null) {
				
				if (notification.buzzebeesNotification.IsRead == false) {
			        holder.notiRoot.setBackgroundColor(0xfff0f0f2);
				} else {
					holder.notiRoot.setBackgroundColor(Color.WHITE);
				}
				
				if (notification.buzzebeesNotification.ObjectType.equals("campaign")) {
					String img_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + notification.buzzebeesNotification.campaignObject.ID + "/picture";
					gImageFetcher.loadImage(img_url, holder.profile_pic, null, R.drawable.t1_1, false);
					holder.notification_agencyName.setText(notification.buzzebeesNotification.campaignObject.AgencyName);
					holder.notification_detail.setText(notification.buzzebeesNotification.campaignObject.Name);
					holder.notification_type.setImageResource(R.drawable.icon_noti_ais_mk);
					setNotificationTime(holder.notification_time, notification.buzzebeesNotification.CreateTime);
				} else if (notification.buzzebeesNotification.ObjectType.equals("badge")) {
					String img_url = AppSetting.API_URL_BUZZEBEES + "api/badge/" + notification.buzzebeesNotification.badgeObject.id + "/picture?type=large";
					gImageFetcher.loadImage(img_url, holder.profile_pic, null, R.drawable.t1_1, true);
					holder.profile_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					String newline = System.getProperty("line.separator");
					holder.notification_detail.setText(notification.buzzebeesNotification.badgeObject.name + newline+ "You earned "+notification.buzzebeesNotification.badgeObject.points+" points.");
					holder.notification_type.setImageResource(R.drawable.icon_badge);
					setNotificationTime(holder.notification_time, notification.buzzebeesNotification.CreateTime);
				} else if (notification.buzzebeesNotification.ObjectType.equals("message")) {
					holder.profile_pic.setImageResource(R.drawable.icon_ais_48);
					holder.notification_detail.setText(notification.buzzebeesNotification.messageObject.message);
					holder.notification_type.setImageResource(R.drawable.icon_buzzebees);
					setNotificationTime(holder.notification_time, notification.buzzebeesNotification.CreateTime);
				} else if (notification.buzzebeesNotification.ObjectType.equals("comment")) {
					String img_url = AppSetting.API_URL_BUZZEBEES + "api/profile/" + notification.buzzebeesNotification.commentObject.UserId + "/picture";
					gImageFetcher.loadImage(img_url, holder.profile_pic, null, R.drawable.t1_1, true);
					holder.notification_detail.setText(notification.buzzebeesNotification.commentObject.Message);
					holder.notification_type.setImageResource(R.drawable.icon_comment);
					setNotificationTime(holder.notification_time, notification.buzzebeesNotification.CreateTime);
				} else if (notification.buzzebeesNotification.ObjectType.equals("link")) {
					int icon = R.drawable.icon_noti;
					holder.profile_pic.setImageResource(icon);
					holder.notification_detail.setText(notification.buzzebeesNotification.linkObject.message);
					holder.notification_type.setImageResource(R.drawable.icon_buzzebees);
					
					setNotificationTime(holder.notification_time, notification.buzzebeesNotification.CreateTime);
				} else {
					holder.notification_detail.setText("unknow notification");
				}

				if (!notification.buzzebeesNotification.IsCallUnreaded){
					notification.buzzebeesNotification.IsCallUnreaded=true;
				}

			}

			holder.layoutMain.setTag(position);
			return vi;
		}

		public void setNotificationTime(TextView tvTime, String epochTime) {
			long epoch = Long.parseLong(epochTime);
			Date nTime = new Date(epoch * 1000);
			Calendar calendar = Calendar.getInstance();

			long current = calendar.getTimeInMillis();
			long update = nTime.getTime();
			long timeago = Math.abs(current - update);
			int time = 0;
			if (timeago <= 60000) {
				time = (int) (timeago / 1000);
				if (time == 1) {
					tvTime.setText(context.getString(R.string.notification_lable_time_1));
				} else {
					tvTime.setText(Integer.toString(time) + " " + context.getString(R.string.notification_lable_time_2));
				}
			} else if (timeago <= 3600000 && timeago >= 60000) {
				time = (int) (timeago / 60000);
				if (time == 1) {
					tvTime.setText(context.getString(R.string.notification_lable_time_3));
				} else {
					tvTime.setText(Integer.toString(time) + " " + context.getString(R.string.notification_lable_time_4));
				}
			} else if (timeago <= 86400000 && timeago >= 3600000) {
				time = (int) (timeago / 3600000);
				if (time == 1) {
					tvTime.setText(context.getString(R.string.notification_lable_time_5));
				} else {
					tvTime.setText(Integer.toString(time) + " " + context.getString(R.string.notification_lable_time_6));
				}
			} else {
				time = (int) (timeago / 86400000);
				if (time == 1) {
					tvTime.setText(context.getString(R.string.notification_lable_time_7));
				} else {
					tvTime.setText(Integer.toString(time) + " " + context.getString(R.string.notification_lable_time_8));
				}

			}

		}

		class ViewHolderNotiRow {
			public ImageView profile_pic;
			public TextView notification_agencyName;
			public TextView notification_detail;
			public TextView notification_time;
			public RelativeLayout layoutMain;
			public ImageView notification_type;
			public RelativeLayout notiRoot;
		}

	}

	private class GetBuzzebeesNotificationListener extends AsyncHttpResponseHandler {
		private boolean gIsLoadCache;

		private GetBuzzebeesNotificationListener(boolean is_load_cache) {
			gIsLoadCache = is_load_cache;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(LOGCAT, "(GetBuzzebeesNotificationListener|onComplete)response={" + response_code + "}:" + response_text);
			if (paramActivity == null) {
				return;
			}
			if (response_code == 200) {
				gHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							
							gNotificationMergeNew = new ArrayList<NotificationMerge>();
							JSONArray jsonRoot = new JSONArray(response_text);
							for(int i=0; i<jsonRoot.length(); i++) {
								JSONObject jsonNoti = jsonRoot.getJSONObject(i);
								NotificationBuzzebees bNoti = new NotificationBuzzebees(jsonNoti);
								NotificationMerge mNoti = new NotificationMerge(bNoti);
								gNotificationMergeNew.add(mNoti);
							}
							
							if (jsonRoot.length() > 0) {
								LocalFileHelper.saveCatchToSD("noti_buzzebees", response_text, paramActivity);
							}
							paramLayoutNotificationRed.setVisibility(View.GONE);
							paramTvNotiUnread.setVisibility(View.GONE);
							gNotificationMerge = gNotificationMergeNew;

							if (gNotificationList != null) {
								if ((gNotificationMerge != null) && (gNotificationMerge.size() > 0)) {
									notiAdapter = new NotificationListAdapter(paramActivity, gNotificationMerge,
											gImageFetcher);
									gNotificationList.setAdapter(notiAdapter);
								} else {
									gNotificationList.setAdapter(null);
								}
							}
						} catch (Exception e) {
							Log.i(LOGCAT, "(Exception|GetBuzzebeesNotificationForCountListener|onComplete|1): Error " + e.getMessage());
						}
					}
				});
			}
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (gNotificationList != null) {
							gNotificationList.onRefreshComplete();
						}
					} catch (Exception e) {
						Log.i(LOGCAT, "(Exception|gNotificationList.onRefreshComplete()" + e.getMessage());
					}
				}
			});
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	private class GetBuzzebeesNotificationForCountListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(LOGCAT, "(GetBuzzebeesNotificationForCountListener|onComplete)response={" + response_code + "}:" + response_text);
			try {
				if (response_code == 200) {
					JSONArray jsonRoot = new JSONArray(response_text);
					int unreadCount = 0;
					for(int i=0; i<jsonRoot.length(); i++) {
						JSONObject jsonNoti = jsonRoot.getJSONObject(i);
						NotificationBuzzebees bNoti = new NotificationBuzzebees(jsonNoti);
						if (bNoti.IsRead == false) unreadCount++;
					}
					gUnreadCount = unreadCount;
					gHandler.post(new Runnable() {
						@Override
						public void run() {
							paramTvNotiUnread.setVisibility(View.GONE);
							if (gUnreadCount > 0) {
								paramLayoutNotificationRed.setVisibility(View.VISIBLE);
								if (gUnreadCount > 99) {
									paramTvNotiUnread.setText("99+");
								} else {
									paramTvNotiUnread.setText(""+gUnreadCount);
								}
								paramTvNotiUnread.setVisibility(View.VISIBLE);
							} else {
								paramLayoutNotificationRed.setVisibility(View.GONE);
								paramTvNotiUnread.setVisibility(View.GONE);
							}
						}
					});

				}
			} catch (JSONException e) {
				Log.i(LOGCAT, "(JSONException|GetBuzzebeesNotificationForCountListener|onComplete|1): Error " + e.getMessage());
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	private void setNotificationUnread() {

		if (paramActivity == null) {
			return;
		}
		if ((gNotificationMerge != null) && (gNotificationMerge.size() > 0)) {
			for (int i = 0; i < gNotificationMerge.size(); i++) {
				
				if (gNotificationMerge.get(i).buzzebeesNotification != null) {
					NotificationBuzzebees notification = gNotificationMerge.get(i).buzzebeesNotification;
					setBuzzebeesNoificationUnread(notification.RowKey);
				}
			}
		}
		
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				gUnreadCount = 0;
				if (gUnreadCount > 0) {
					paramTvNotiUnread.setText(BBUtil.formatK(gUnreadCount));
					paramTvNotiUnread.setVisibility(View.VISIBLE);
				} else {
					paramTvNotiUnread.setVisibility(View.GONE);
				}
			}
		});

	}

	private void setBuzzebeesNoificationUnread(String notificationID) {
		if (!UserLogin.GetTokenBuzzeBees(paramActivity).equals("")) {
			String url = AppSetting.API_URL_BUZZEBEES + "api/noti/read?ids=" +notificationID+ "&token=" + UserLogin.GetTokenBuzzeBees(paramActivity)
					+ "&format=json";
			// The token is masked in the log
			Log.i(LOGCAT, "setBuzzebeesNoificationUnread=" + AppSetting.API_URL_BUZZEBEES + "api/noti/read?ids=" + notificationID + "&token=***&format=json");
			BuzzbeesRestClient.post(url, null, new GetBuzzebeesUnreadNotificationListener());
		}
	}

	private class GetBuzzebeesUnreadNotificationListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(LOGCAT, "(GetBuzzebeesUnreadNotificationListener|onComplete)response={" + response_code + "}:" + response_text);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

}
