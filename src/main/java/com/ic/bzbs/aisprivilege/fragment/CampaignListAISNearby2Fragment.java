/*
 * Shows a map of campaign places around the user's first location fix. Once onCreateView has built
 * the map view, onActivityCreated registers a location listener. The first fix for that view
 * centers the camera, shows the list button and requests nearby campaigns. The response is grouped
 * into places by place key, each place within 2 of the fix gets one marker, and every campaign of
 * that place is packed into the marker snippet. The info window adapter unpacks that snippet to
 * draw the place and up to two campaigns, and a tap on the window opens one campaign's detail or
 * the list for that place. The MapView is forwarded each lifecycle step, and the image fetcher is
 * paused, flushed and closed along with the fragment.
 */
package com.ic.bzbs.aisprivilege.fragment;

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
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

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

public class CampaignListAISNearby2Fragment  extends Fragment {

	private String TAG = CampaignListAISNearby2Fragment.class.getName();	
	/**
	 * Root view inflated by onCreateView. Every findViewById in this class goes through it, so the
	 * helpers that use it must run after the inflate.
	 */
	private View mLeak;	
	private GoogleMap map;
	private MapView mapView;
	/**
	 * Fix that started the place request. It stays null until then, and the list button does
	 * nothing while it is null.
	 */
	private Location gCurrentLocation;
    /**
     * Guards the one-time centering and place request. onCreateView resets it for each view, and
     * the first location fix sets it.
     */
    private boolean mIsGetNearbyPlace = false;
    private Handler mHandler;
    
	private static final String IMAGE_CACHE_DIR = "cache_market";
	private ImageFetcher mImageFetcher;
	/**
	 * Marker whose info window was built last. getInfoContents uses it to redraw that window after
	 * a campaign picture arrives.
	 */
	private Marker markerSelected;	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// A retained instance survives configuration changes, so onCreate runs once while
		// onCreateView runs again for each new view. Per-view state is therefore reset in
		// onCreateView, not here.
		setRetainInstance(true);
		
	    mHandler = new Handler();
	    
		//Init ImageLoader
		initImageLoader();		
		imageLoader = ImageLoader.getInstance();
		// Shows t1_1 while a picture loads and when the URI is empty, and caches in memory and on
		// disk. RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.t1_1)
				.showImageForEmptyUri(R.drawable.t1_1)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); 	        
        //Image loader
		DisplayMetrics display = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);     
		//Store direct of cache memory
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f); // Set memory cache to 25% of app memory
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Images are fetched at half the longer screen side. On a 720x1280 screen, longest is
        // 1280, so the fetcher gets 640.
        int longest = (metrics.heightPixels > metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;
        longest = longest /2;
        mImageFetcher = new ImageFetcher(getActivity(), longest);	
        mImageFetcher.setLoadingImage(R.drawable.t1_1);        
    	//Get memory manager (add memory cache)
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);        	
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All later lookups in this view, including those in initialFont and initialEvent, read
		// this inflated root.
		mLeak = inflater.inflate(R.layout.campaign_list_ais_nearby, container, false);
		
		RelativeLayout layoutButtonListview = (RelativeLayout)mLeak.findViewById(R.id.layoutButtonListview);
		layoutButtonListview.setVisibility(View.INVISIBLE);
		// A rebuilt view has a new map, so it needs its own first location fix.
		mIsGetNearbyPlace = false;
				
		initialFont();
		initialEvent();
		
		mapView = (MapView)mLeak.findViewById(R.id.mapView);
		// MapView does not follow the fragment lifecycle by itself. This call and the onResume,
		// onPause, onDestroy and onLowMemory calls below forward each step to it.
		mapView.onCreate(savedInstanceState);
	    
		map = mapView.getMap();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL );
        
        // The adapter's getInfoWindow builds the whole window from the marker's title and snippet.
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				
				// A place snippet is the place part followed by one part per campaign, joined by
				// the encoded bar. Two parts means exactly one campaign:
				// "Cafe%2Ck1%2C0.8%7C10%2CPromo%2CShop%2C1500" splits into the place and
				// "10%2C...", so campaign 10 opens in the detail screen.
				String[] snippets = marker.getSnippet().split("%7C");				
				if (snippets.length == 2){
					String[] snippetCampaigns = snippets[1].split("%2C");
					String campaignId = snippetCampaigns[0];				
					//Start activity to display detail of campaign 
					Intent intent = new Intent(getActivity(), CampaignDetailAISActivity.class);
					intent.putExtra("campaign_id", Integer.valueOf(campaignId));
					startActivity(intent);
				}
				else if (snippets.length > 2){					
					//Start activity to display list of campaign by place key
					String[] snippetPlaces = snippets[0].split("%2C");
					String placeName = snippetPlaces[0];
					String placeKey = snippetPlaces[1];
					
					//Switch fragment & viewpager
					if (getActivity() != null && getActivity() instanceof BaseActivity){
						ViewPagerActivity objViewPagerActivity = (ViewPagerActivity) getActivity();
						objViewPagerActivity.switchFragmentListByPlace(placeKey, placeName);
					}					
					
				}
			}
		});
         
        // To remove my location button, compass and zoom controls
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        
        // Prepares the map factories before the camera and marker code later calls
        // CameraUpdateFactory and BitmapDescriptorFactory.
        MapsInitializer.initialize(getActivity());
		
        mapView.onResume();

		return mLeak;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The location layer must be on for the change listener to get fixes. The listener fires
		// on every fix, but only the first fix for each view does any work.
		map.setMyLocationEnabled(true);
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				try{
					 // Only the first location fix for this view centers the map and loads places. The flag is
					 // set before the work, so a fix that throws inside the try is not retried and
					 // later fixes are ignored.
					 if (!mIsGetNearbyPlace){
						mIsGetNearbyPlace = true;
						
						double lat = location.getLatitude();
						double lon = location.getLongitude();
						LatLng LatLon = new LatLng(lat, lon);
			
						// Moves the camera at once, with no animation, to zoom 14 around the fix.
						CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(LatLon, 14f);
						map.moveCamera(zoom);
						
						if (mapView != null){
							mapView.onResume();
						}
						
						// Kept so that the list button can pass the same center to the nearby
						// list.
						gCurrentLocation = location;
						//*** Enable button listview
						RelativeLayout layoutButtonListview = (RelativeLayout)mLeak.findViewById(R.id.layoutButtonListview);
						layoutButtonListview.setVisibility(View.VISIBLE);
						
						getNearbyPlace(location.getLatitude(),location.getLongitude());
					 }					 
				}
				catch(Exception e) {					
				}
			}
		});
	}
		
	@Override
	public void onResume() {
		// Forwarded so the map resumes with the fragment, including after a pause.
		mapView.onResume();
		super.onResume();
		
		// Lets fetch tasks run again after onPause told them to exit early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// While paused, pending fetch tasks stop early and the cache is flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The map is destroyed with each view, and onCreateView builds a new one. The image cache
		// is closed only in onDestroy, because the retained instance outlives its views.
		mapView.onDestroy();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Passes low-memory events on to the map so it can release its own resources.
		mapView.onLowMemory();
	}

	private void showToast(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);

				toast.show();
			}
		});
	}
    
	private void initialFont(){
		TextView tvPageHeader = (TextView)mLeak.findViewById(R.id.tvPageHeader);
		TextView tvButtonListview = (TextView)mLeak.findViewById(R.id.tvButtonListview);
		// The typeface is loaded from assets again for each new view and applied to the header and
		// the list button.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
		tvPageHeader.setTypeface(font);
		tvButtonListview.setTypeface(font);
	}
	
	private void initialEvent(){
		RelativeLayout layoutButtonSetting = (RelativeLayout)mLeak.findViewById(R.id.layoutButtonSetting);
		layoutButtonSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the sliding menu only when the host is a BaseActivity.
				if (getActivity() != null && getActivity() instanceof BaseActivity){					
					BaseActivity baseActivity = (BaseActivity)getActivity();
					baseActivity.ShowSlidingMenu();
				}
			}
		});
		
		RelativeLayout layoutButtonListview = (RelativeLayout)mLeak.findViewById(R.id.layoutButtonListview);
		layoutButtonListview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts only after the first fix has stored gCurrentLocation.
				if (getActivity() != null && gCurrentLocation != null && getActivity() instanceof BaseActivity){
					//Switch fragment & viewpager
					ViewPagerActivity objViewPagerActivity = (ViewPagerActivity) getActivity();
					objViewPagerActivity.switchFragmentListNearby(gCurrentLocation.getLatitude(), gCurrentLocation.getLongitude());
				}
			}
		});
	}
	
	private void getNearbyPlace(double lat,double lon) {
		// Asks for the nearby list configuration centered on the fix, formatted as "lat,lon" from
		// Java's double text, for example center=13.75,100.5.
		String url = AppSetting.API_URL_BUZZEBEES+"api/campaign";
		
		url += "?device_app_id=YOUR_DEVICE_APP_ID";
		url += "&byConfig=true";
		url += "&config="+AppSetting.LIST_MODE_NEARBY;
		url += "&center="+lat+","+lon;
		url += "&token="+UserLogin.GetTokenBuzzeBees(getActivity());
		// Log the request without the user token
		Log.i(TAG, "getNearbyPlace="+url.substring(0, url.indexOf("&token=")));
		// The listener keeps lat and lon so that place distances are measured from the fix that
		// made this request.
		BuzzbeesRestClient.get(url, null, new GetCampaignListener(lat,lon));
    }
	
	/**
	 * Handles the nearby campaign request. Only a 200 response is parsed into markers.
	 */
	private class GetCampaignListener extends AsyncHttpResponseHandler {	
		
		private double gLat = 0.0;
		private double gLon = 0.0;
		public GetCampaignListener(double lat,double lon) {
			gLat = lat;
			gLon = lon;
		}
		
		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "response_code="+response_code+",response_text="+response_text);
		    if (response_code == 200) {	    	
		    	ProcessJsonCampaign(response_text,gLat,gLon);
		    }
		}		
		
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
		    // A failure is routed through onSuccess with -500, so it is logged and then skipped by
		    // the 200 check.
		    onSuccess(-500, content);
		}		
	};
	
	private class GetCampaignPlacesListener extends AsyncHttpResponseHandler {	
		
		private double gLat = 0.0;
		private double gLon = 0.0;
		private String gCatId="";
		private String gCampaignId = "";
		private String gCampaignName = "";
		
		public GetCampaignPlacesListener(double lat,double lon,String catId,String campaignId, String campaignName) {
			gLat = lat;
			gLon = lon;
			gCatId = catId;
			gCampaignId = campaignId;
			gCampaignName = campaignName;
		}
		
		@Override
		public void onSuccess(int response_code, final String response_text) {
			Log.i(TAG, "(GetCampaignPlacesListener)response_code="+response_code+",response_text="+response_text);
		    if (getActivity() != null && response_code == 200) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							JSONArray jsonRoot = new JSONArray(response_text);
							for(int i=0;i<jsonRoot.length();i++){
								try{
									JSONObject json_place = jsonRoot.getJSONObject(i);
									String Name = JsonUtil.getString(json_place, "Name");
									String LocationID = JsonUtil.getString(json_place, "LocationID");
									double placeLat = JsonUtil.getDouble(json_place, "Latitude");
									double placeLon = JsonUtil.getDouble(json_place, "Longitude");
									
									//Distance
									double distance = BBUtil.distance(gLat, gLon, placeLat, placeLon);
									
									addMarker(Name,gCatId,gCampaignId,gCampaignName,placeLat,placeLon,distance);
								}
								catch(Exception e) {
					    			LogUtil.LogI(TAG, "(ProcessJsonPlacefor|Exception):"+e.getMessage());
					    		}
							}
						}
						catch(Exception e) {
							LogUtil.LogI(TAG, "(ProcessJsonPlace|Exception):"+e.getMessage());				    		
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
	 * Parses a JSON array of campaigns, groups their place locations by place key, and adds one
	 * marker for each place within 2 of the request's fix.
	 */
	private void ProcessJsonCampaign(String response_text,double lat,double lon) {
	
		//campaigns
		try{
    		
			ArrayList<Campaign> listCampaigns = new ArrayList<Campaign>();
			JSONArray jsonRoot = new JSONArray(response_text);
			for(int i=0;i<jsonRoot.length();i++){
				// A campaign entry that fails to parse is logged and skipped, so the rest still
				// load.
				try{
					JSONObject json_campaign = jsonRoot.getJSONObject(i);
					//Add to List of campaign
					listCampaigns.add(new Campaign(json_campaign));
				}
				catch(Exception e) {
	    			LogUtil.LogI(TAG, "(ProcessJsonPlacefor|Exception):"+e.getMessage());
	    		}
			}
			
			//places, grouped by place key
	    	Map<String,PlaceLocation> mapPlaceLocation = new HashMap<String,PlaceLocation>(); 
			for (int i = 0 ;i<listCampaigns.size();i++){
				
				Campaign objCampaign = listCampaigns.get(i);
				for (int j = 0 ;j<objCampaign.PlaceLocations.size();j++){
					
					// A fresh copy is made, so adding campaigns to it leaves the campaign's own
					// place list unchanged.
					PlaceLocation objPlaceLocation = new PlaceLocation();
					objPlaceLocation.LocationID = objCampaign.PlaceLocations.get(j).LocationID;
					objPlaceLocation.PlaceKey = objCampaign.PlaceLocations.get(j).PlaceKey;
					objPlaceLocation.Name = objCampaign.PlaceLocations.get(j).Name;
					objPlaceLocation.Latitude = objCampaign.PlaceLocations.get(j).Latitude;
					objPlaceLocation.Longitude = objCampaign.PlaceLocations.get(j).Longitude;
					
					// The first campaign that names a key stores its copy, so the place's name and
					// coordinates come from that campaign. Later campaigns with the same key reuse
					// the stored place and only add themselves. For example, campaigns A and B
					// both at key k1 give one place whose Campaigns list is [A, B].
					if (mapPlaceLocation.containsKey(objPlaceLocation.PlaceKey)){
						objPlaceLocation = mapPlaceLocation.get(objPlaceLocation.PlaceKey);
					}
					else{
						mapPlaceLocation.put(objPlaceLocation.PlaceKey, objPlaceLocation);						
					}
					
					objPlaceLocation.Campaigns.add(objCampaign);					
				}
			}
						
			// HashMap order is unspecified, so markers are added in no particular order.
			for(Object o: mapPlaceLocation.keySet()){ 
				PlaceLocation objPlaceLocation = mapPlaceLocation.get(o.toString()); 
				if (objPlaceLocation != null){
					Campaign campaign = objPlaceLocation.Campaigns.get(0);
					double distance = BBUtil.distance(lat, lon, objPlaceLocation.Latitude, objPlaceLocation.Longitude);
					// Only places at distance 2 or less from the fix get a marker, in the unit the
					// info window labels km. A place 2.5 away is dropped.
					if (distance <= 2){
						addMarker(objPlaceLocation,distance);						
					}					
				}
			}			
		}
		catch(Exception e) {
			// A response that is not a JSON array ends here, and no markers are added.
			LogUtil.LogI(TAG, "(ProcessJsonPlace|Exception):"+e.getMessage());				    		
    	}
	}
	
	
	/**
	 * Adds one marker for a grouped place. The pin comes from the first campaign's category, and
	 * every campaign is packed into the snippet for the info window and the click handler.
	 */
	private void addMarker(PlaceLocation objPlaceLocation,double distance) {
		LatLng TEST_POINT = new LatLng(objPlaceLocation.Latitude, objPlaceLocation.Longitude);
		
		// Fields are joined with "%2C" and parts with "%7C", the encoded comma and bar. A name or
		// other field containing either sequence would shift the splits done when the window is
		// built and when it is tapped.
		String snippet="";
		snippet += objPlaceLocation.Name  + "%2C"; //Name				
		snippet += objPlaceLocation.PlaceKey  + "%2C"; //PlaceKey
		// The place part ends with a bar, so the first campaign begins a new part.
		snippet += distance  + "%7C"; //Distance
	
		int pin_resource_id = R.drawable.icon_pin;
		
		// A place with no campaigns keeps icon_pin, and its snippet is only the place part.
		if (objPlaceLocation.Campaigns.size() > 0){
			
			Campaign campaign = objPlaceLocation.Campaigns.get(0);
					
			// A null or unlisted category falls back to icon_pin.
			if (campaign.CategoryID != null){
				if(campaign.CategoryID.equals(AppSetting.CAT_EXCLUSIVE)){
					pin_resource_id = R.drawable.icon_pin;
				}
				else if (campaign.CategoryID.equals(AppSetting.CAT_SERENADE)){
					pin_resource_id = R.drawable.icon_pin_serenade;
				}
				else if (campaign.CategoryID.equals(AppSetting.CAT_EATDRINK)){
					pin_resource_id = R.drawable.icon_pin_drink;
				}
				else if (campaign.CategoryID.equals(AppSetting.CAT_SHOPPING)){
					pin_resource_id = R.drawable.icon_pin_shopping;
				}
				else if (campaign.CategoryID.equals(AppSetting.CAT_ENTERTAIN)){
					pin_resource_id = R.drawable.icon_pin_entertain;
				}
				else if (campaign.CategoryID.equals(AppSetting.CAT_TRIPTRAVEL)){
					pin_resource_id = R.drawable.icon_pin_travel;
				}
				else if (campaign.CategoryID.equals(AppSetting.CAT_HEALTHBEAUTY)){
					pin_resource_id = R.drawable.icon_pin_health;
				}
			}
			else{
				pin_resource_id = R.drawable.icon_pin;
			}
			
			// The first campaign gets no leading bar, because the place part already ends with
			// one. Each later campaign is preceded by one.
			String gap="";    		
			
	        for(int i=0;i<objPlaceLocation.Campaigns.size();i++){
	        	snippet += gap + objPlaceLocation.Campaigns.get(i).ID   + "%2C"; //CampaignID        					
				snippet += objPlaceLocation.Campaigns.get(i).Name  + "%2C"; //CampaignName
				snippet += objPlaceLocation.Campaigns.get(i).AgencyName  + "%2C"; //AgencyName
				// ExpireDate is written as text here and read back as a long by BBUtil.CTypeLong
				// when the window is built.
				snippet += objPlaceLocation.Campaigns.get(i).ExpireDate;		//ExpireDate
		        
		        gap ="%7C"; //"|"
	        }
		}
		
		MarkerOptions markerOption = new MarkerOptions()
	      .position(TEST_POINT).title(objPlaceLocation.Name).snippet(snippet)
	      .icon(BitmapDescriptorFactory.fromResource(pin_resource_id));
		
		map.addMarker(markerOption);
	}
	
	private void addMarker(String place_name,String catId,String campaignId, String campaignName,double placeLat,double placeLon,double distance) {
		LatLng TEST_POINT = new LatLng(placeLat, placeLon);
		
		int pin_resource_id = R.drawable.icon_pin;		
		if (catId != null){			
			if(catId.equals(AppSetting.CAT_EXCLUSIVE)){
				pin_resource_id = R.drawable.icon_pin;
			}
			else if (catId.equals(AppSetting.CAT_SERENADE)){
				pin_resource_id = R.drawable.icon_pin_serenade;
			}
			else if (catId.equals(AppSetting.CAT_EATDRINK)){
				pin_resource_id = R.drawable.icon_pin_drink;
			}
			else if (catId.equals(AppSetting.CAT_SHOPPING)){
				pin_resource_id = R.drawable.icon_pin_shopping;
			}
			else if (catId.equals(AppSetting.CAT_ENTERTAIN)){
				pin_resource_id = R.drawable.icon_pin_entertain;
			}
			else if (catId.equals(AppSetting.CAT_TRIPTRAVEL)){
				pin_resource_id = R.drawable.icon_pin_travel;
			}
			else if (catId.equals(AppSetting.CAT_HEALTHBEAUTY)){
				pin_resource_id = R.drawable.icon_pin_health;
			}
		}
		
        String StrSnippet = distance+","+campaignId+","+campaignName;
        
		MarkerOptions markerOption = new MarkerOptions()
	      .position(TEST_POINT).title(place_name).snippet(StrSnippet)
	      .icon(BitmapDescriptorFactory.fromResource(pin_resource_id));
		
		map.addMarker(markerOption);		
	}
	
	
	
	//============================= Class Inner InfoWindow
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * One view is inflated when the adapter is created and reused for every window, so each
         * build first clears the campaign rows.
         */
        private View view = getActivity().getLayoutInflater().inflate(R.layout.map_info_campaign_root, null);
        // True while displayImage runs, when a cached picture completes at once inside the build
        private boolean mInDisplayImage = false;
        
        public CustomInfoWindowAdapter() {
        }
  
        // Re-shows the selected marker's info window so that it is redrawn
        @Override
        public View getInfoContents(Marker marker) {
        	
        	// The map draws an info window as a still image, so a picture that loads later shows
        	// only after hide and show, which makes the map call getInfoWindow again. The map
        	// itself never asks for contents here, because getInfoWindow always returns a view.
        	if (markerSelected != null && markerSelected.isInfoWindowShown()) {
        		markerSelected.hideInfoWindow();
        		markerSelected.showInfoWindow();
        	}
        	
        	return null;
        }
  
        // Builds the info window from the marker snippet: place part first, then up to two campaigns
        @Override
        public View getInfoWindow(final Marker marker) {
        	// Remembered so that getInfoContents can redraw this window when a picture finishes.
        	markerSelected = marker;
        	
        	final LinearLayout layoutRoot = (LinearLayout)view.findViewById(R.id.layoutRoot);  
        	layoutRoot.removeAllViews();
        	  		
        	final RelativeLayout layoutMore = (RelativeLayout)view.findViewById(R.id.layoutMore);
        	// Hidden until the loop reaches a fourth part.
        	layoutMore.setVisibility(View.GONE);
        	
        	//Set font for info window
        	FontUtil.SetFontDefaultOnly((TextView)view.findViewById(R.id.tvPlaceName), CampaignListAISNearby2Fragment.this.getActivity());
        	FontUtil.SetFontDefaultOnly((TextView)view.findViewById(R.id.tvPlaceDistance), CampaignListAISNearby2Fragment.this.getActivity());
        	FontUtil.SetFontDefaultOnly((TextView)view.findViewById(R.id.tvMore), CampaignListAISNearby2Fragment.this.getActivity());
        	
      	
        	String[] snippets = marker.getSnippet().split("%7C");        	
        	if (snippets.length > 0){        		
        		String snippetPlace = snippets[0];        		
        		
        		String[] snippetPlaces = snippetPlace.split("%2C");			
    			// The distance is the third field of the place part.
    			double distancePlace = BBUtil.CTypeDouble(snippetPlaces[2]);
    			
        		//Set Information of place
        		TextView tvPlaceName = (TextView)view.findViewById(R.id.tvPlaceName);
    			tvPlaceName.setText(marker.getTitle());
    			
    			TextView tvPlaceDistance = (TextView)view.findViewById(R.id.tvPlaceDistance);
    			// Uses grouping and at most two decimals: 1.23456 shows as 1.23, and 1234.5 shows
    			// as 1,234.5.
    			NumberFormat formatter = new DecimalFormat("###,###,###.##");	
    			tvPlaceDistance.setText(formatter.format(distancePlace)+" km away");
    			
    			
	        	for(int i=0;i<snippets.length;i++){	        		
	        		String snippetCampaign = snippets[i];
	        		// Part 0 is the place, already shown above.
	        		if(i == 0){
	        			//do nothing Name of place
	        		}
			        else{
						// Parts 1 and 2 become rows, and part 3 only sets the count. Five
						// campaigns give 6 parts, two rows and "3 More."; later parts are not
						// drawn.
						if(i == 3){
							TextView tvMore = (TextView)view.findViewById(R.id.tvMore);
							tvMore.setText((snippets.length-3)+" More.");
							
							// Add view more
							layoutMore.setVisibility(View.VISIBLE);					
						}	
			        	else if(i <= 3){			        	
		        			// Each row is added to layoutRoot, which was cleared at the start of
		        			// this build.
		        			View campaign_item = getActivity().getLayoutInflater().inflate(R.layout.map_info_campaign_item, null);			        		  			        		 			        
					        layoutRoot.addView(campaign_item);
					        
					        FontUtil.SetFontDefaultOnly((TextView)campaign_item.findViewById(R.id.tvAgencyName), CampaignListAISNearby2Fragment.this.getActivity());	
				        	FontUtil.SetFontDefaultOnly((TextView)campaign_item.findViewById(R.id.tvCampaignName), CampaignListAISNearby2Fragment.this.getActivity());
				        	FontUtil.SetFontDefaultOnly((TextView)campaign_item.findViewById(R.id.tvExpiredCaption), CampaignListAISNearby2Fragment.this.getActivity());
				        	FontUtil.SetFontDefaultOnly((TextView)campaign_item.findViewById(R.id.tvExpired), CampaignListAISNearby2Fragment.this.getActivity());					        
					       
					        String[] snippetCampaigns = snippetCampaign.split("%2C");
				        	String campaignId = snippetCampaigns[0];
				        	String campaignName = snippetCampaigns[1];
				        	String agencyName = snippetCampaigns[2];
				        	// The fourth campaign field is the expiry, read as a count of seconds.
				        	long expireDate = BBUtil.CTypeLong(snippetCampaigns[3]);
				        	
				        	
				        	//Set & calc picture of campaign
							String url = AppSetting.API_URL_BUZZEBEES+"api/campaign/"+campaignId+"/picture";						
							//Set image campaign
							ImageView imgCampaign = (ImageView)campaign_item.findViewById(R.id.imgCampaign);							
							if(url == null || url.equalsIgnoreCase("null") || url.equalsIgnoreCase("") ){
								imgCampaign.setImageResource(R.drawable.t1_1);
							}
							else{
								// If the picture is already cached, the listener may finish inside
								// displayImage. The flag skips the redraw then, because the window
								// being built already has the picture and a redraw would call
								// getInfoWindow again from inside itself.
								mInDisplayImage = true;
								imageLoader.displayImage(url, imgCampaign, options, new SimpleImageLoadingListener() {
					                @Override
					                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					                    super.onLoadingComplete(imageUri, view, loadedImage);
					                    // Only a picture that arrives after this build triggers a
					                    // redraw of the marker's window.
					                    if (!mInDisplayImage) {
					                    	getInfoContents(marker);
					                    }
					                }
					            });
								mInDisplayImage = false;
					
							}
							
					    	TextView tvAgencyName = (TextView)campaign_item.findViewById(R.id.tvAgencyName);
					    	tvAgencyName.setText(agencyName);					    						    	
					    	
					    	//Text
					    	TextView tvCampaignName = (TextView)campaign_item.findViewById(R.id.tvCampaignName);
					    	tvCampaignName.setText(campaignName);
					    	
					    	//Format date
					        TimeZone tz = Calendar.getInstance().getTimeZone();
					    
					        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy",LanguageSetting.GetLocale(getActivity()));
					   
					        // The expiry in seconds is shifted back by the zone's raw offset, not
					        // counting daylight saving, then turned into milliseconds. With a +7h
					        // offset of 25,200,000 ms, an expiry of 1,000,000 gives (1,000,000 -
					        // 25,200) * 1000 = 974,800,000 ms.
					        Date strDate  = new Date((expireDate - (tz.getRawOffset()/1000))*1000);		    
					    
					        String strExpireDate = df.format(strDate);	        
					    	TextView tvExpired = (TextView)campaign_item.findViewById(R.id.tvExpired);
					    	tvExpired.setText(strExpireDate);					    
			        	}						
			        }
	        	}
        	}

        	return view;
        }
	}
	
	//============================= Function for imageLoader
	private void initImageLoader(){
		// Configures the shared ImageLoader with a memory cache sized from the device's memory
		// class, five worker threads below normal priority, MD5 file names for disk cache entries,
		// and newest-first loading.
		int memoryCacheSize;
		if(Build.VERSION.SDK_INT >= 5){
			// Get memory class of this device, exceeding this amount will throw an
			// OutOfMemory exception.
			
			ActivityManager am = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));	
			// The memory class is in megabytes. A class of 64 gives 64 / 8 = 8, and 8 * 1024 *
			// 1024 = 8,388,608 bytes. The division is integer, so a class of 20 gives 2 MB.
			int MEMORY_CLASS = am.getMemoryClass();
			// Use 1/8th of the available memory for this memory cache.
			memoryCacheSize = MEMORY_CLASS / 8 * 1024 * 1024;			
		}
		else{
			//Old type
			memoryCacheSize = 2 * 1024 * 1024;
		}
			
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(memoryCacheSize)
				.memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) 
				.tasksProcessingOrder(QueueProcessingType.LIFO) 
				.enableLogging() // Not necessary in common
				.build();
			
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

}
