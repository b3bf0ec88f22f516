/*
 * Shows campaign places as category-coloured pins on a Google map, and opens a campaign detail
 * screen or a per-place list when a pin's info window is tapped. The fragment is retained, and
 * each lifecycle callback is forwarded to the MapView and the ImageFetcher. onResume calls
 * setUpMap, whose map-ready callback picks a source from the arguments: a Campaign object, a fixed
 * lat/lon, or the first my-location fix. Both network paths end in addMarker, which packs place
 * and campaign fields into the marker snippet. The info window adapter and the click listener
 * split that snippet again, so its layout is the contract between them.
 */
package com.ic.bzbs.aisprivilege.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.BaseActivity;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.PlaceLocation;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignListAISNearbyFragment extends Fragment{

	private String TAG = CampaignListAISNearbyFragment.class.getName();

	/**
	 * Directory name handed to ImageCacheParams in onCreate for the ImageFetcher's cache.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_market";

	/**
	 * Created once in onCreate, paused and resumed with the fragment, and closed in onDestroy, so
	 * it outlives every view the retained fragment creates.
	 */
	private ImageFetcher mImageFetcher;

	/**
	 * Null until onMapReady runs; onDestroyView clears it so the next onResume asks the new
	 * MapView for a fresh map.
	 */
	private GoogleMap map;

	/**
	 * Set only in the my-location path, on the first fix; the list button ignores clicks while it
	 * is null.
	 */
	private Location gCurrentLocation;

	/**
	 * The marker whose window getInfoWindow built last; getInfoContents uses it to redraw that
	 * window.
	 */
	private Marker markerSelected;

	/**
	 * Root view from onCreateView; every findViewById here goes through it, including calls made
	 * from network callbacks after the view may be gone.
	 */
	private View mLeak;

	private MapView mapView;

	/**
	 * Universal Image Loader singleton and display options, used only for campaign pictures inside
	 * info windows.
	 */
	private ImageLoader imageLoader; 
	private DisplayImageOptions options;

	/**
	 * Guards the my-location callback so only one load runs per view.
	 */
	private boolean mIsGetNearbyPlace = false;

	/**
	 * Created in onCreate on the main thread, so showToast can post to it from network callback
	 * threads.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With a retained instance, onCreate and onDestroy run once across configuration changes
		// while onCreateView and onDestroyView repeat, which is why map state is reset per view
		// but the image caches are not.
		setRetainInstance(true);
		mHandler = new Handler();

		//FOR UNIVERSAL IMAGE LOADER
		initImageLoader(); 
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.t1_1)		// Display Stub Image
		.showImageForEmptyUri(R.drawable.t1_1)	// If Empty image found
		.cacheInMemory()					// Cache image in MEMORY?
		.cacheOnDisc()						// Cache image on Disc?
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		//Get Density of this device
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		//FOR ANDROIDVIEWBITMAP IMAGE LOADER
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f); // Set memory cache to 25% of app memory

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		final int width = displayMetrics.widthPixels;
		final int height = displayMetrics.heightPixels;

		// Half of the longest screen side
		final int longest = (height > width ? height : width) / 2;

		// Target decode size is half the longest screen side, for example 640 on a 720x1280
		// screen.
		mImageFetcher = new ImageFetcher(getActivity(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Not attached here; the fragment manager adds the returned view itself.
		mLeak = inflater.inflate(R.layout.campaign_list_ais_nearby, container, false);

		((RelativeLayout)mLeak.findViewById(R.id.layoutButtonListview)).setVisibility(View.INVISIBLE);

		// getArguments must not be null. A missing campaign_id reads as 0 and means nearby mode; a
		// positive id means single-campaign mode, where the header icon becomes a back arrow.
		int campaign_id = getArguments().getInt("campaign_id");
		if(campaign_id > 0){
			((ImageView)mLeak.findViewById(R.id.ivButtonSetting)).setImageResource(R.drawable.icon_menu_back);
		}

		initialFont();
		initialEvent();

		mapView = (MapView) mLeak.findViewById(R.id.mapView);
		// MapView needs every lifecycle call forwarded to it. onResume, onPause, onDestroyView and
		// onLowMemory below do the same.
		mapView.onCreate(savedInstanceState);

		return mLeak;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


	}

	/**
	 * mapView.onResume runs before setUpMap so the MapView is live when the map is requested;
	 * after the first onMapReady, map is non-null and later resumes skip the request.
	 */
	@Override
	public void onResume() {

		mapView.onResume();

		super.onResume();
		setUpMap();
		// Undoes the early exit set in onPause so pending fetches resume.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops pending fetcher work and writes the cache out while the fragment is in the
		// background.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroyView() {
		// Clearing map and the location flag lets the next view request a new map and load its
		// data again.
		mapView.onDestroy();
		map = null;
		mIsGetNearbyPlace = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closed only here because, with the instance retained, the fetcher outlives each view.
		mImageFetcher.closeCache();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Network callbacks may run off the main thread, so the toast is posted to the handler;
	 * getActivity is read when the runnable runs, not when it is posted.
	 */
	private void showToast(final String msg){

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Map setup is asynchronous: everything inside onMapReady runs later on the main thread, while
	 * the mapView.onResume at the end runs at once on every call.
	 */
	private void setUpMap() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (map == null) {

			mapView.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap objGoogleMap) {
					map = objGoogleMap;

					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

					//Add info window adapter and click listener
					map.setInfoWindowAdapter(new CustomInfoWindowAdapter());

					map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker marker) {
							// Snippet parts are separated by "%7C": part 0 is the place, and each
							// further part is one campaign. Example:
							// "Cafe%2CK1%2C0.5%7C42%2CN%2CA%2CE" splits into 2 parts and opens
							// detail for campaign 42; three or more parts open the place list
							// instead. A snippet with no "%7C", such as the comma form from the
							// second addMarker, gives 1 part and the tap does nothing.
							String snippet = marker.getSnippet();
							String[] data_place_campaign = snippet.split("%7C");
							if(data_place_campaign.length == 2){ //Campaign marker
								String campaign_data = data_place_campaign[1];
								String[] tmp = campaign_data.split("%2C");
								String campaign_id = tmp[0];
								Intent intent = new Intent(getActivity(), CampaignDetailAISActivity.class);
								// Integer.valueOf throws on a non-numeric id, so the campaign id
								// field must be digits.
								intent.putExtra("campaign_id", Integer.valueOf(campaign_id));
								startActivity(intent);
							}
							else if(data_place_campaign.length > 2){ //Group of Campaign marker
								String place_data = data_place_campaign[0];
								String[] tmp = place_data.split("%2C");
								String PlaceName = tmp[0];
								String PlaceKey = tmp[1];
								// The check is for BaseActivity but the cast is to
								// ViewPagerActivity, so this path needs the host to be a
								// ViewPagerActivity.
								if(getActivity() != null && getActivity() instanceof BaseActivity){
									ViewPagerActivity objViewPagerActivity = (ViewPagerActivity)getActivity();
									objViewPagerActivity.switchFragmentListByPlace(PlaceKey, PlaceName);
								}
							}
						}
					});  

					// Built-in location, compass and zoom controls are hidden; the layout supplies
					// its own header buttons.
					map.getUiSettings().setMyLocationButtonEnabled(false);
					map.getUiSettings().setCompassEnabled(false);
					map.getUiSettings().setZoomControlsEnabled(false);

					// Initialising the maps API here lets BitmapDescriptorFactory build pin icons
					// in addMarker.
					MapsInitializer.initialize(getActivity());

					// getDouble returns 0.0 for a missing key, which the lat != 0 test below
					// treats as no fixed centre.
					double lat = getArguments().getDouble("lat");
					double lon = getArguments().getDouble("lon");

					//Check if exists place_location & campaign
					Campaign campaign = (Campaign)getArguments().getSerializable("campaign");
					// Campaign mode: the camera centres on the lat/lon arguments, but the radius
					// filter below measures from the campaign's first place, which has distance 0
					// and so always passes the filter.
					if(campaign != null){
						CameraUpdate update;
						update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),14);
						map.moveCamera(update);
						if(mapView != null){
							mapView.onResume();
						}
						for(int i = 0; i < campaign.PlaceLocations.size(); i++){
							PlaceLocation objPlaceLocation = campaign.PlaceLocations.get(i);
							if(objPlaceLocation != null){
								double distance = BBUtil.distance(campaign.PlaceLocations.get(0).Latitude, campaign.PlaceLocations.get(0).Longitude,
										objPlaceLocation.Latitude, objPlaceLocation.Longitude);
								if(distance <= AppSetting.NEARBY_FILTER_KM){
									//Add PlaceLocation
									addMarker(objPlaceLocation, distance);
								}
							}
						}
					}
					else{
						// Only lat is tested, so a centre on the equator counts as absent and
						// falls through to device location.
						if(lat != 0){
							CameraUpdate update;
							update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),14);
							map.moveCamera(update);
							if(mapView != null){
								mapView.onResume();
							}
							RelativeLayout layoutButtonListview = (RelativeLayout)mLeak.findViewById(R.id.layoutButtonListview);
							// Same single-campaign or nearby choice as in onCreateView, made from
							// the same argument.
							int campaign_id = getArguments().getInt("campaign_id");
							if(campaign_id > 0){
								layoutButtonListview.setVisibility(View.INVISIBLE);
								getCampaign(campaign_id, lat, lon);
							}
							else{
								//Show Listview Button on Nearby
								layoutButtonListview.setVisibility(View.VISIBLE);
								getNearbyPlace(lat, lon);
							}
						}
						else{
							// Fall back to the device position; data loads on the first fix and
							// not before.
							map.setMyLocationEnabled(true);
							map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

								@Override
								public void onMyLocationChange(Location location) {
									try{
										// Only the first location fix moves the camera and loads
										// data. The flag is cleared only in onDestroyView, so later
										// fixes are ignored for the view's life, and a view
										// recreated on a configuration change loads again.
										if(!mIsGetNearbyPlace){
											//Protect duplicate position changed
											mIsGetNearbyPlace = true;
											CameraUpdate update;
											update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),14);

											map.moveCamera(update);
											if(mapView != null){
												mapView.onResume();
											}
											//Store current location
											gCurrentLocation = location;
											RelativeLayout layoutButtonListview = (RelativeLayout)mLeak.findViewById(R.id.layoutButtonListview);
											int campaign_id = getArguments().getInt("campaign_id");
											if(campaign_id > 0){
												layoutButtonListview.setVisibility(View.INVISIBLE);
												getCampaign(campaign_id, location.getLatitude(), location.getLongitude());
											}
											else{
												//Show Listview Button on Nearby
												layoutButtonListview.setVisibility(View.VISIBLE);
												getNearbyPlace(location.getLatitude(), location.getLongitude());
											}
										}
									}catch(Exception ex){}

								}
							});
						}
					}
				}
			});
		}
		// Runs on every call, whether or not a map request was made.
		mapView.onResume();
	}

	private void initialFont(){

		//Button Header
		//Initialize Font KIT55P
		TextView tvPageHeader = (TextView)mLeak.findViewById(R.id.tvPageHeader);
		TextView tvButtonListview = (TextView)mLeak.findViewById(R.id.tvButtonListview);

		// Loads the typeface from assets on every view creation and applies it to the header and
		// list-button labels.
		Typeface FONT_KIT55P = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/kit55p.ttf");
		tvPageHeader.setTypeface(FONT_KIT55P);
		tvButtonListview.setTypeface(FONT_KIT55P);

	}

	private void initialEvent(){

		//Button Header 
		RelativeLayout layoutButtonSetting = (RelativeLayout)mLeak.findViewById(R.id.layoutButtonSetting);
		// Inside a BaseActivity the header button opens the sliding menu; in any other host it
		// finishes the activity, which matches the back icon set for single-campaign mode.
		layoutButtonSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(getActivity() != null){
					if(getActivity() instanceof BaseActivity){
						BaseActivity baseActivity = (BaseActivity)getActivity();		
						baseActivity.ShowSlidingMenu();
					}
					else{
						getActivity().finish();
					}
				}
			}
		});

		RelativeLayout layoutButtonListview = (RelativeLayout)mLeak.findViewById(R.id.layoutButtonListview);
		layoutButtonListview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// gCurrentLocation exists only after a location fix, so in the fixed lat/lon path
				// the button shows but a click does nothing.
				if(getActivity() != null && gCurrentLocation != null){
					if(getActivity() instanceof BaseActivity){
						// The same ViewPagerActivity cast as in the info-window click, with the
						// same precondition on the host.
						ViewPagerActivity objViewPagerActivity = (ViewPagerActivity)getActivity();		
						objViewPagerActivity.switchFragmentListNearby(gCurrentLocation.getLatitude(), gCurrentLocation.getLongitude());
					}
				}
			}
		});
	}

	/**
	 * Fetches one campaign with its places; the listener keeps the centre so the radius filter
	 * measures from the point the map was centred on.
	 */
	private void getCampaign(int id, double lat, double lon){

		ProgressBar pbLoading = (ProgressBar)mLeak.findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);

		String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + id  + "?token=" + UserLogin.GetTokenBuzzeBees(getActivity());
		url += "&format=json&type=places";

		// Log the url without the token
		LogUtil.LogI(TAG, "getCampaign|url := " + url.substring(0, url.indexOf("?token=")));

		HttpRQListener listener = new GetCampaignDetailListener(lat, lon);

		HttpCall.RQ_GET(url, listener, null);
	}

	/**
	 * Callback for getCampaign that carries the request's centre coordinates.
	 */
	public class GetCampaignDetailListener extends HttpRQListener {

		private double gLat = 0.0;
		private double gLon = 0.0;
		public GetCampaignDetailListener(double lat, double lon) {
			super();
			this.gLat = lat;
			this.gLon = lon;
		}

		@Override
		public void onComplete(final int response_code, final String response_text, Object state) {
			LogUtil.LogI(TAG, "(GetCampaignDetailListener|onComplete)response={"+ response_code +"}:"+ response_text);

			// A detached fragment has no activity; returning here drops the response without
			// touching views.
			final Activity activity = getActivity();
			if(activity == null){
				return;
			}

			// The progress bar is hidden for every response code, before the result is checked.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressBar pbLoading = (ProgressBar)mLeak.findViewById(R.id.pbLoading);
					pbLoading.setVisibility(View.GONE);
				}
			});

			if(response_code == 200){
				try{
					JSONObject jsonRoot = new JSONObject(response_text); 
					final Campaign campaign = new Campaign(jsonRoot);
					// Cache-write failures are caught on their own, so they cannot trigger the
					// invalid-format toast.
					try{
						// The response is cached under the campaign ID as a string and skipped
						// when that conversion yields null.
						String cache_name = BBUtil.CtypeString(campaign.ID);
						if(cache_name != null){
							LocalFileHelper.saveCatchToSD(cache_name, response_text, getActivity());
						}
					}catch(Exception ex){}

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {		

							for(int i = 0; i < campaign.PlaceLocations.size(); i++){

								PlaceLocation objPlaceLocation = campaign.PlaceLocations.get(i);
								if(objPlaceLocation != null){

									// Distance is compared with NEARBY_FILTER_KM; for example,
									// with a limit of 5, a place 3.2 away gets a pin and one 6.0
									// away does not.
									double distance = BBUtil.distance(gLat, gLon,
											objPlaceLocation.Latitude, objPlaceLocation.Longitude);

									if(distance <= AppSetting.NEARBY_FILTER_KM){
										//Add PlaceLocation
										addMarker(objPlaceLocation, distance);
									}
								}
							}
						}
					});	
				}catch(Exception ex){
					// Any parse failure, including a JSON error or an exception inside the
					// Campaign constructor, ends up here.
					showToast("Invalid campaign data format!");
				}
			}
			else{
				showToast("Can not get campaign data!");
			}


		}
	};	

	/**
	 * Builds the nearby list query; the centre is written as "lat,lon" from the doubles' default
	 * text, for example "center=13.7,100.5".
	 */
	private void getNearbyPlace(double lat, double lon){
		String url = AppSetting.API_URL_BUZZEBEES + "api/campaign";

		url += "?device_app_id=YOUR_DEVICE_APP_ID";
		url += "&byConfig=true";
		url += "&config=" + AppSetting.LIST_MODE_NEARBY;
		url += "&center=" + lat + "," + lon;
		// The token is appended last so the log line below can cut it off with a single substring.
		url += "&token=" + UserLogin.GetTokenBuzzeBees(getActivity());

		ProgressBar pbLoading = (ProgressBar)mLeak.findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);

		// Log the url without the token
		Log.i(TAG, "getNearbyPlace=" + url.substring(0, url.indexOf("&token=")));

		BuzzbeesRestClient.get(url, null, new GetCampaignListListener(lat, lon));
	}

	/**
	 * Callback for getNearbyPlace; onFailure forwards here with -500, so the progress bar is
	 * hidden once and the 200 check skips parsing.
	 */
	private class GetCampaignListListener extends AsyncHttpResponseHandler {

		private double gLat = 0.0;
		private double gLon = 0.0;
		public GetCampaignListListener(double lat, double lon) {
			super();
			this.gLat = lat;
			this.gLon = lon;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code=" + response_code +","+ "response_text=" + response_text);

			final Activity activity = getActivity();
			if(activity == null){
				return;
			}

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressBar pbLoading = (ProgressBar)mLeak.findViewById(R.id.pbLoading);
					pbLoading.setVisibility(View.GONE);
				}
			});

			if(response_code == 200){
				// The whole body is handed to ProcessJsonCampaign, which parses it and adds the
				// markers.
				ProcessJsonCampaign(response_text, gLat, gLon);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	/**
	 * Adds one pin for each place in a JSON array, all tagged with the category and campaign given
	 * at construction, with no radius filter.
	 */
	private class GetCampaignPlacesListener extends AsyncHttpResponseHandler {

		private double gLat = 0.0;
		private double gLon = 0.0;
		private String gCatId = "";
		private String gCampaignId = "";
		private String gCampaignName = "";
		public GetCampaignPlacesListener(double lat, double lon, String catId, String campaignId, String campaignName) {
			super();
			this.gLat = lat;
			this.gLon = lon;
			this.gCatId = catId;
			this.gCampaignId = campaignId;
			this.gCampaignName = campaignName;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(GetCampaignPlacesListener)response_code=" + response_code +","+ "response_text=" + response_text);
			// Non-200 responses and a detached fragment are silently ignored; there is no progress
			// bar to hide on this path.
			if(getActivity() != null && response_code == 200){
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try{
							JSONArray jsonRoot = new JSONArray(response_text); 
							for(int i = 0; i < jsonRoot.length(); i++){
								// A bad entry is logged and skipped so the rest of the array still
								// gets pins.
								try{
									JSONObject json_place = jsonRoot.getJSONObject(i);

									final String Name = JsonUtil.getString(json_place, "Name");
									JsonUtil.getString(json_place, "LocationID");
									final double Latitude = JsonUtil.getDouble(json_place, "Latitude");
									final double Longitude = JsonUtil.getDouble(json_place, "Longitude");

									//Calculation distance between 2 positions
									double distance = BBUtil.distance(gLat, gLon,
											Latitude, Longitude);
									//Add PlaceLocation
									addMarker(Name, gCatId, gCampaignId, gCampaignName, Latitude, Longitude, distance);
								}catch(Exception ex){
									LogUtil.LogI(TAG, "(ProcessJsonPlacefor|Exception):" + ex.getMessage());
								}
							}

						}catch(Exception ex){
							LogUtil.LogI(TAG, "(ProcessJsonPlace|Exception):" + ex.getMessage());
						}
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	};

	/**
	 * Turns a campaign list response into one pin per unique place: bad entries are skipped one by
	 * one, places are merged by PlaceKey, and each merged place is filtered by distance from
	 * lat/lon. A response that is not a JSON array is only logged.
	 */
	private void ProcessJsonCampaign(String response_text, double lat, double lon){

		try{
			ArrayList<Campaign> listCampaigns = new ArrayList<Campaign>();
			JSONArray jsonRoot = new JSONArray(response_text); 
			for(int i = 0; i < jsonRoot.length(); i++){
				try{
					JSONObject json_campaign = jsonRoot.getJSONObject(i); 
					listCampaigns.add(new Campaign(json_campaign));
				}catch(Exception ex){
					LogUtil.LogI(TAG, "(ProcessJsonPlacefor|Exception):" + ex.getMessage());
				}
			}

			//Map to collect PlaceLocation of All campaign.
			//It must to show Unique place.
			Map<String, PlaceLocation> mapPlaceLocation = new HashMap<String, PlaceLocation>();

			//Gather the list of PlaceLocation of All campaign.
			for(int i = 0; i < listCampaigns.size(); i++){
				Campaign objCampaign = listCampaigns.get(i);
				for(int j = 0; j < objCampaign.PlaceLocations.size(); j++){
					// A fresh PlaceLocation is built so its Campaigns list holds only the
					// campaigns gathered from this response.
					PlaceLocation objPlaceLocation = new PlaceLocation();
					objPlaceLocation.LocationID = objCampaign.PlaceLocations.get(j).LocationID;
					objPlaceLocation.PlaceKey = objCampaign.PlaceLocations.get(j).PlaceKey;
					objPlaceLocation.Name = objCampaign.PlaceLocations.get(j).Name;
					objPlaceLocation.Latitude = objCampaign.PlaceLocations.get(j).Latitude;
					objPlaceLocation.Longitude = objCampaign.PlaceLocations.get(j).Longitude;

					// The first occurrence of a key wins, including its name and coordinates.
					// Example: campaigns A and B both at key K give one entry K with Campaigns [A,
					// B]. HashMap accepts a null key, so places without a key all merge into one.
					if(mapPlaceLocation.containsKey(objPlaceLocation.PlaceKey)){
						objPlaceLocation = mapPlaceLocation.get(objPlaceLocation.PlaceKey);
					}
					else{
						mapPlaceLocation.put(objPlaceLocation.PlaceKey, objPlaceLocation);
					}
					objPlaceLocation.Campaigns.add(objCampaign);

				}
			}

			//Add Marker on Map (map contain list of place)
			for(Object map_key:mapPlaceLocation.keySet()){
				PlaceLocation objPlaceLocation = mapPlaceLocation.get(map_key);
				if(objPlaceLocation != null){

					//Calculation distance between 2 positions
					double distance = BBUtil.distance(lat, lon, objPlaceLocation.Latitude, objPlaceLocation.Longitude);

					//Filter as radius
					if(distance <= AppSetting.NEARBY_FILTER_KM){
						//Add PlaceLocation
						addMarker(objPlaceLocation, distance);
					}
				}
			}

		}catch(Exception ex){
			LogUtil.LogI(TAG, "(ProcessJsonPlace|Exception):" + ex.getMessage());
		}
	}

	private void addMarker(PlaceLocation objPlaceLocation, double distance){
		LatLng position = new LatLng(objPlaceLocation.Latitude, objPlaceLocation.Longitude);
		// Snippet layout: "name%2Ckey%2Cdistance%7C", followed by "id%2Cname%2Cagency%2Cexpire"
		// for each campaign, joined by "%7C". Distance is the raw double text and is formatted
		// later. With no campaigns the snippet ends in "%7C", and split drops the trailing empty
		// part, leaving 1 part.
		String snippet = objPlaceLocation.Name + "%2C" + objPlaceLocation.PlaceKey + "%2C" + distance + "%7C";
		int pin_resource_id = R.drawable.icon_pin;  

		//Set category pin
		if(objPlaceLocation.Campaigns.size() > 0){

			// Only the first campaign's category picks the pin; an unknown or null category keeps
			// the default icon_pin.
			Campaign campaign = objPlaceLocation.Campaigns.get(0);
			if(campaign.CategoryID != null){
				if(campaign.CategoryID.equals(AppSetting.CAT_EXCLUSIVE)){
					pin_resource_id = R.drawable.icon_pin;
				}
				else if(campaign.CategoryID.equals(AppSetting.CAT_SERENADE)){
					pin_resource_id = R.drawable.icon_pin_serenade;
				}
				else if(campaign.CategoryID.equals(AppSetting.CAT_EATDRINK)){
					pin_resource_id = R.drawable.icon_pin_drink;
				}
				else if(campaign.CategoryID.equals(AppSetting.CAT_SHOPPING)){
					pin_resource_id = R.drawable.icon_pin_shopping;
				}
				else if(campaign.CategoryID.equals(AppSetting.CAT_ENTERTAIN)){
					pin_resource_id = R.drawable.icon_pin_entertain;
				}
				else if(campaign.CategoryID.equals(AppSetting.CAT_TRIPTRAVEL)){
					pin_resource_id = R.drawable.icon_pin_travel;
				}
				else if(campaign.CategoryID.equals(AppSetting.CAT_HEALTHBEAUTY)){
					pin_resource_id = R.drawable.icon_pin_health;
				}
			}

			// Empty before the first campaign because the place part already ends with "%7C".
			String comma = "";
			for(int i = 0; i < objPlaceLocation.Campaigns.size(); i++){

				// Names and agency names must not contain "%2C" or "%7C", or the snippet readers
				// will pick up the wrong fields.
				snippet += comma + objPlaceLocation.Campaigns.get(i).ID + "%2C";
				snippet += objPlaceLocation.Campaigns.get(i).Name + "%2C";
				snippet += objPlaceLocation.Campaigns.get(i).AgencyName + "%2C";
				snippet += objPlaceLocation.Campaigns.get(i).ExpireDate;

				comma = "%7C";
			}

		}
		else{

			// A place without campaigns takes its pin from the category_id argument, if one was
			// given.
			String category_id = getArguments().getString("category_id");
			if(category_id != null && !category_id.equals("")){
				if(category_id.equals(AppSetting.CAT_EXCLUSIVE)){
					pin_resource_id = R.drawable.icon_pin;
				}
				else if(category_id.equals(AppSetting.CAT_SERENADE)){
					pin_resource_id = R.drawable.icon_pin_serenade;
				}
				else if(category_id.equals(AppSetting.CAT_EATDRINK)){
					pin_resource_id = R.drawable.icon_pin_drink;
				}
				else if(category_id.equals(AppSetting.CAT_SHOPPING)){
					pin_resource_id = R.drawable.icon_pin_shopping;
				}
				else if(category_id.equals(AppSetting.CAT_ENTERTAIN)){
					pin_resource_id = R.drawable.icon_pin_entertain;
				}
				else if(category_id.equals(AppSetting.CAT_TRIPTRAVEL)){
					pin_resource_id = R.drawable.icon_pin_travel;
				}
				else if(category_id.equals(AppSetting.CAT_HEALTHBEAUTY)){
					pin_resource_id = R.drawable.icon_pin_health;
				}
			}

		}


		MarkerOptions markerOption = new MarkerOptions()
		.position(position)
		.title(objPlaceLocation.Name)
		.snippet(snippet)
		.icon(BitmapDescriptorFactory.fromResource(pin_resource_id));
		// Callers run only after onMapReady, when map is set.
		map.addMarker(markerOption);

	}

	//place_name, Latitude, Longitude
	private void addMarker(String place_name, String catId, String campaignId, String campaignName,
			double placeLat, double placeLon, double distance){
		LatLng position = new LatLng(placeLat, placeLon);

		int pin_resource_id = R.drawable.icon_pin;  

		if(catId != null){
			if(catId.equals(AppSetting.CAT_EXCLUSIVE)){
				pin_resource_id = R.drawable.icon_pin;
			}
			else if(catId.equals(AppSetting.CAT_SERENADE)){
				pin_resource_id = R.drawable.icon_pin_serenade;
			}
			else if(catId.equals(AppSetting.CAT_EATDRINK)){
				pin_resource_id = R.drawable.icon_pin_drink;
			}
			else if(catId.equals(AppSetting.CAT_SHOPPING)){
				pin_resource_id = R.drawable.icon_pin_shopping;
			}
			else if(catId.equals(AppSetting.CAT_ENTERTAIN)){
				pin_resource_id = R.drawable.icon_pin_entertain;
			}
			else if(catId.equals(AppSetting.CAT_TRIPTRAVEL)){
				pin_resource_id = R.drawable.icon_pin_travel;
			}
			else if(catId.equals(AppSetting.CAT_HEALTHBEAUTY)){
				pin_resource_id = R.drawable.icon_pin_health;
			}
		}


		MarkerOptions markerOption = new MarkerOptions()
		.position(position)
		.title(place_name)
		.snippet(distance + "," + campaignId + "," + campaignName)
		.icon(BitmapDescriptorFactory.fromResource(pin_resource_id));

		map.addMarker(markerOption);

	}

	/**
	 * A single inflated view is reused for every marker and rebuilt on each getInfoWindow call.
	 * Because getInfoWindow returns a view, the map does not use getInfoContents for display; the
	 * image listener calls it directly to force a redraw.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private View view;

		public CustomInfoWindowAdapter() {

			// Inflated once per adapter, and onMapReady creates one adapter per map.
			view = getActivity().getLayoutInflater().inflate(R.layout.map_info_campaign_root, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Refresh the shown info window
			if(markerSelected != null){
				// The map draws an info window once as a static image, so hiding and re-showing it
				// is what makes getInfoWindow run again and pick up a picture that arrived late.
				if(markerSelected.isInfoWindowShown()){
					markerSelected.hideInfoWindow();
					markerSelected.showInfoWindow();
				}
			}

			// Return null to indicate that the default info contents will be used.
			return null;
		}

		@Override
		public View getInfoWindow(final Marker marker) {

			// Remembered so getInfoContents can redraw this window.
			markerSelected = marker;

			//Clear All Layout Root Child
			LinearLayout layoutRoot = (LinearLayout)view.findViewById(R.id.layoutRoot);
			// Removes the campaign rows left over from the previously shown marker.
			layoutRoot.removeAllViews();

			RelativeLayout layoutMore = (RelativeLayout)view.findViewById(R.id.layoutMore);
			layoutMore.setVisibility(View.GONE);

			TextView tvPlaceName = (TextView)view.findViewById(R.id.tvPlaceName);
			TextView tvPlaceDistance = (TextView)view.findViewById(R.id.tvPlaceDistance);
			TextView tvMore = (TextView)view.findViewById(R.id.tvMore);

			FontUtil.SetFontDefaultOnly(tvPlaceName, getActivity());
			FontUtil.SetFontDefaultOnly(tvPlaceDistance, getActivity());
			FontUtil.SetFontDefaultOnly(tvMore, getActivity());

			String snippet = marker.getSnippet();
			String[] data_place_campaign = snippet.split("%7C");

			if(data_place_campaign.length > 0){

				//Get Place Data: name, place key, distance
				String place_data = data_place_campaign[0];
				// The third field of the place part is the distance, for example "0.5" in
				// "Cafe%2CK1%2C0.5".
				double distance = BBUtil.CTypeDouble(place_data.split("%2C")[2]);

				tvPlaceName.setText(marker.getTitle());
				// Groups thousands and keeps at most two decimals: 1234.567 shows as "1,234.57"
				// and 0.5 as "0.5".
				NumberFormat formatter = new DecimalFormat("###,###,###.##");
				tvPlaceDistance.setText(formatter.format(distance) + " km away");


				// Part 0 is the place, so parts 1 and 2 become rows and part 3 shows "see more"
				// and stops. A place with four campaigns gives parts 0 to 4: rows for 1 and 2,
				// then "see more".
				for(int i = 0; i < data_place_campaign.length; i++){

					//Get Campaign data: id, name, agency name, expire date
					String campaign_data = data_place_campaign[i];
					if(i == 0)
						continue;

					if(i == 3){
						tvMore.setText(getString(R.string.string_seemore));
						layoutMore.setVisibility(View.VISIBLE);
						break;
					}
					else if(i > 3){
						break;
					}
					else{

						View campaign_item = getActivity().getLayoutInflater().inflate(R.layout.map_info_campaign_item, null);
						layoutRoot.addView(campaign_item);

						FontUtil.SetFontDefaultOnly((TextView)campaign_item.findViewById(R.id.tvAgencyName), getActivity());
						FontUtil.SetFontDefaultOnly((TextView)campaign_item.findViewById(R.id.tvCampaignName), getActivity());
						FontUtil.SetFontDefaultOnly((TextView)campaign_item.findViewById(R.id.tvExpiredCaption), getActivity());
						FontUtil.SetFontDefaultOnly((TextView)campaign_item.findViewById(R.id.tvExpired), getActivity());

						String[] tmp = campaign_data.split("%2C");
						String campaign_id = tmp[0];
						String campaign_name = tmp[1];
						String agency_name = tmp[2];
						// The expire field is a count of seconds; it is multiplied by 1000 below
						// to get milliseconds.
						long expire_date = BBUtil.CTypeLong(tmp[3]);

						String picture_url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + campaign_id + "/picture";
						ImageView imgCampaign = ((ImageView)campaign_item.findViewById(R.id.imgCampaign));

						//use Imageloader Library to Load image and reduce the memory usages
						if(picture_url != null && !picture_url.equalsIgnoreCase("null")  && !picture_url.equalsIgnoreCase("")){
							// A one-element array lets the anonymous listener read a flag that is
							// true only while displayImage itself is running.
							final boolean[] inDisplayCall = {true};
							imageLoader.displayImage(picture_url, imgCampaign, options, new SimpleImageLoadingListener(){

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									// A picture that arrives after the window was drawn needs the
									// window redrawn to show it. One set from memory inside
									// displayImage is drawn already.
									if(!inDisplayCall[0]){
										getInfoContents(marker);
									}
								}
							});
							inDisplayCall[0] = false;
						}else
						{
							imgCampaign.setImageResource(R.drawable.t1_1);
						}


						TextView tvAgencyName = (TextView)campaign_item.findViewById(R.id.tvAgencyName);
						tvAgencyName.setText(agency_name);

						TextView tvCampaignName = (TextView)campaign_item.findViewById(R.id.tvCampaignName);
						tvCampaignName.setText(campaign_name);

						TimeZone tz = Calendar.getInstance().getTimeZone();
						// Expire seconds minus the zone's raw offset in seconds, then converted to
						// milliseconds. With a +7h raw offset, 25200 seconds are subtracted before
						// the date is formatted in the app's locale. DST is not included.
						String strExpireDate = new SimpleDateFormat("dd MMM yyyy", LanguageSetting.GetLocale(getActivity())).format(new Date((expire_date - (tz.getRawOffset()/1000))*1000L));

						TextView tvExpired = (TextView)campaign_item.findViewById(R.id.tvExpired);
						tvExpired.setText(strExpireDate);

					}

				}

			}

			return view;
		}
	}

	/**
	 * Sets up the shared Universal Image Loader. The memory cache is one eighth of the memory
	 * class in MB, turned into bytes: a memory class of 64 gives 8388608 bytes, and the FIFO cache
	 * limit is that minus 1000000, so 7388608.
	 */
	private void initImageLoader() {

		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= 5) {
			int memClass = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass(); 
			memoryCacheSize = (memClass / 8) * 1024 * 1024; 
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		} 

		// Five worker threads below normal priority. LIFO order loads the most recently requested
		// images first, which suits info windows that are rebuilt often.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCacheSize(memoryCacheSize)
		.memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator()) 
		.tasksProcessingOrder(QueueProcessingType.LIFO) 
		.enableLogging()
		.build();
		ImageLoader.getInstance().init(config);
	}



}
