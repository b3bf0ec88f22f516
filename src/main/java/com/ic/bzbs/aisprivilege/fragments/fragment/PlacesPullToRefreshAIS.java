/*
 * Shows a pull-to-refresh list of places near the device, filtered by a campaign and optional
 * search text, and opens map directions when a row is tapped. When the activity is created, or
 * when the user pulls the list, getLocation runs on a worker thread. It asks the best enabled
 * coarse provider for a fix, and if none arrives within ten seconds it falls back to GPSTracker;
 * either path stores the coordinates and calls fetchPlaces. fetchPlaces builds the API query on
 * the main thread, and placesRequestListener passes the JSON reply to ProcessJsonPlace, which
 * appends places, sets the paging flags and rebinds the adapter. Scrolling to the end repeats
 * fetchPlaces with the last rank as a cursor, and UI changes from other threads are posted through
 * gHandler or the list's postDelayed.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.android.PostEvents;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.PlaceNewDetail;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.activity.Place2Activity;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.GPSTracker;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesPullToRefreshAIS extends Fragment {
	private static final String TAG = PlacesPullToRefreshAIS.class.getName();

	/**
	 * Search text from the arguments; when it is non-empty, fetchPlaces trims it and sends it as
	 * the q query parameter.
	 */
	private String gTextSearch = "";

	private View footerListView;
	private Handler gHandler;
	protected PullToRefreshListView gListNewPlace;
	private PlacesListNewAdapter gAdapter;

	/**
	 * Static, so every instance shares it and it keeps the last inflater context set in
	 * onCreateView; the adapter, toasts and location manager all read it.
	 */
	private static Context gContext;

	private final String LOGCAT = "buzzebees.placeslist.fragment";
	private final String LOGCATLC = "buzzebees.placeslist.fragment.lc";
	/**
	 * Created on the first getLocation call and reused after that; the listener also uses it to
	 * remove itself once a fix arrives.
	 */
	protected LocationManager lm;
	protected MyLocationListener locationListener;
	/**
	 * Set by MyLocationListener when a fix arrives; the ten-second fallback in getLocation checks
	 * it to decide whether to try GPSTracker.
	 */
	private boolean gFoundLocation = false;
	/**
	 * Last known coordinates, 0.0 until a fix arrives; doGetDirections does nothing while either
	 * is zero, and load-more reuses them for the next page.
	 */
	private double gCurrentLat;
	private double gCurrentLon;
	/**
	 * Places loaded so far, in server order. A first load replaces this list with a new one and
	 * load-more appends to it, so the adapter must be rebuilt after a first load because it still
	 * holds the old list.
	 */
	private ArrayList<PlaceNewDetail> gArrayPlaceNewDetail = new ArrayList<PlaceNewDetail>();
	private PlaceNewDetail gCurrentPlaceNewDetail;
	/**
	 * Page size used to detect the last page: a response with fewer items than this clears
	 * gIsHasData.
	 */
	private int gListPerPage = 25;
	/**
	 * Rank of the last loaded place, sent as lastRank so the server returns the page that follows
	 * it.
	 */
	private long gLastRank;
	/**
	 * True while a load-more request is pending; the scroll listener starts no other request while
	 * it is set.
	 */
	private boolean gIsLoadingMore = false;
	private boolean gIsHasData = true; // Set to false when a page returns fewer items than gListPerPage

	/**
	 * Saved scroll state of the list: the list's own parcelable, the first visible position and
	 * the pixel offset of that row's top.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;

	/**
	 * Shown inside the list when no places come back; ProcessJsonPlace adds or removes it.
	 */
	private View header_no_data_ListView;

	private TextView gTvLoadingPage;
	private ProgressBar gPbLoadingPage;

	private GPSTracker gps;
	private Runnable gRunnable;
	/**
	 * These status texts are read once in onCreateView, so runnables posted later can show them
	 * without a resource lookup.
	 */
	private String strPlaces_getting_location = "";
	private String strPlaces_getting_gps = "";
	private String strPlaces_getting_places = "";
	private String strPlaces_getting_location_success = "";
	private CampaignView gParamCampaign; // Used to filter places by campaign ID

	public PlacesPullToRefreshAIS() {
		super();
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(LOGCATLC, "<!---------------------------------------");
		Log.d(LOGCATLC, "1.public void onAttach(Activity activity) {");
		if(activity!=null){
			Log.d(LOGCATLC, "  activity = " + activity.getClass().getName());
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOGCATLC,"2.public void onCreate(Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(LOGCATLC, "  savedInstanceState != null");
		} else {
			Log.d(LOGCATLC, "  savedInstanceState == null");
		}
		
		//To retain (ไม่ต้อง Refresh รีโหลด อยู่คงเดิม) Fragment when rotation
		setRetainInstance(true);
		
		// For referent to Main Thread
		gHandler = new Handler();

		// Read search text and campaign filter from the arguments
		gTextSearch = getArguments().getString("TextSearch");
		// getArguments must not be null, and TextSearch must be a non-null string because
		// fetchPlaces calls equals on it; a missing ParamCampaign leaves gParamCampaign null.
		gParamCampaign = (CampaignView) getArguments().getSerializable("ParamCampaign");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(LOGCATLC, "3.public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(LOGCATLC, "  savedInstanceState != null");
		} else {
			Log.d(LOGCATLC, "  savedInstanceState == null");
		}
		
		// Context Application
		gContext = inflater.getContext();
		
		View view = inflater.inflate(R.layout.places_3_fragment_list, container, false);
		// Header and footer are inflated without a parent because ProcessJsonPlace attaches them
		// later with addHeaderView and addFooterView, depending on the data.
		header_no_data_ListView = getActivity().getLayoutInflater().inflate(R.layout.header_no_data, null);
		TextView tvInfo = (TextView)header_no_data_ListView.findViewById(R.idHeaderNoData.tvInfo);
		
		gPbLoadingPage = (ProgressBar)view.findViewById(R.idPlaces3PullToRefresh.pbLoadingPage);
		gTvLoadingPage = (TextView)view.findViewById(R.idPlaces3PullToRefresh.tvLoadingPage);
		
		gListNewPlace = (PullToRefreshListView) view.findViewById(R.idPlaces3PullToRefresh.pull_refresh_list);
		footerListView = getActivity().getLayoutInflater().inflate(
				R.layout.wall_list_footer, null);
		
		
		// getString throws when the fragment is not attached, so the texts are read only with an
		// activity present; otherwise they stay empty strings.
		if (getActivity() != null) {
			strPlaces_getting_location = getString(R.string.places_getting_location);
			strPlaces_getting_gps = getString(R.string.places_getting_gps);
			strPlaces_getting_places = getString(R.string.places_getting_places);
			strPlaces_getting_location_success = getString(R.string.places_getting_location_success);
		}
		
		// A missing or unreadable font asset only leaves the default typeface on the no-data text.
		try {
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
			tvInfo.setTypeface(font);
		} catch (Exception ex) {
			// Ignore This Error
		}
		
		// A pull restarts the whole location lookup, which ends in a first-page fetch that
		// replaces the list.
		gListNewPlace.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				getLocation();
			}
		});
		// Load more places when the end of the list is reached
		gListNewPlace.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				// lastInScreen equals totalItemCount when the final row, header and footer
				// included, is on screen. For example, first 20, visible 6 and total 26 gives 26,
				// which triggers a load.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (gAdapter != null 
						&& gArrayPlaceNewDetail.size() > 0
						&& lastInScreen == totalItemCount) {
						// All three flags must allow the load, so further scroll events during a
						// request start nothing; fetchPlaces also checks gFetching itself.
						if (gIsLoadingMore == false
								&& gIsHasData == true
								&& gFetching == false) {
							try {
								// The fetch starts on a new thread, but fetchPlaces only posts its
								// work to gHandler, so the request is still built on the main
								// thread.
								gRunnable = new Runnable()
								{ 
									public void run()
									{
										fetchPlaces(true, gCurrentLat, gCurrentLon);
									}
								}; 
								Thread thread = new Thread(null, gRunnable, "MagentoBackground"); 
								thread.start();
							} catch (Exception ex) {
								Log.i(LOGCAT, "Error While Load More Place...:" + ex.getMessage());
							}
						}
				}
			}//onScroll
		});
		
		// Open directions for the tapped place
		gListNewPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				// Any failure is swallowed and nothing opens. This covers a tap on the header,
				// which gives index -1, and a tap on the footer, which gives an index past the
				// end.
				try {
					// Position = 0 is HeaderView
					gCurrentPlaceNewDetail = gArrayPlaceNewDetail.get(position-1);
					doCheckin(gCurrentPlaceNewDetail);
				} catch (Exception ex) {
					
				}
			}
		});
		
		
		return view;
	}
	
	/**
	 * Builds a maps URL from the current coordinates to the place and targets the maps activity by
	 * class name, or any viewer of the URL when that app is missing. For example, from 13.7,100.5
	 * to 13.8,100.6 the query is saddr=13.7,100.5&daddr=13.8,100.6. Nothing opens if any
	 * coordinate is exactly 0.0, which covers the state before a location fix.
	 */
	public void doGetDirections(PlaceNewDetail pCurrentPlaceNewDetail) {
		double latitude_saddr = gCurrentLat;
		double longitude_saddr = gCurrentLon;
		double latitude_daddr = pCurrentPlaceNewDetail.latitude;
		double longitude_daddr = pCurrentPlaceNewDetail.longitude;
		if( latitude_saddr != 0
			&& longitude_saddr != 0
			&& latitude_daddr != 0 
			&& longitude_daddr != 0) {
			
			Intent intent = new Intent( android.content.Intent.ACTION_VIEW,
										Uri.parse( "http://maps.google.com/maps?saddr="
													+ latitude_saddr + "," + longitude_saddr
													+ "&daddr="
													+ latitude_daddr + "," + longitude_daddr));
			intent.setClassName( "com.google.android.apps.maps",
								 "com.google.android.maps.MapsActivity" );
			try {
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException ex) {
				intent.setComponent(null);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Lookup starts here, once the host activity exists, because getLocation needs the
		// gContext, gHandler and views set in the earlier callbacks.
		super.onActivityCreated(savedInstanceState);
		Log.d(LOGCATLC,"4.public void onActivityCreated(Bundle savedInstanceState) {");
		if (savedInstanceState != null) {
			Log.d(LOGCATLC, "  savedInstanceState != null");
		} else {
			Log.d(LOGCATLC, "  savedInstanceState == null");
		}
		
		// Run in Thread
		getLocation();
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.d(LOGCATLC,"5.public void onStart() {");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOGCATLC,"6.public void onResume() {");
		
		AppEventsLogger.activateApp(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.d(LOGCATLC,"7.public void onPause() {");
		PostEvents.clearPostListener();
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.d(LOGCATLC,"8.public void onStop() {");
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(LOGCATLC,"9.public void onDestroyView() {");
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOGCATLC,"10.public void onDestroy() {");
		if (lm != null && locationListener != null) {
			lm.removeUpdates(locationListener);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(LOGCATLC,"11.public void onDetach() {");
	}
	
	/**
	 * Stores the list and paging fields, plus the onSaveInstanceState marker key that
	 * restoreInstanceState checks before reading anything back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putSerializable("gArrayPlaceNewDetail", gArrayPlaceNewDetail);
		savedInstanceState.putSerializable("gCurrentPlaceNewDetail", gCurrentPlaceNewDetail);
		savedInstanceState.putBoolean("gIsLoadingMore", gIsLoadingMore);
		savedInstanceState.putLong("gLastRank", gLastRank);
		savedInstanceState.putInt("gListPerPage", gListPerPage);
		savedInstanceState.putBoolean("gIsHasData", gIsHasData);
		savedInstanceState.putDouble("gCurrentLat", gCurrentLat);
		savedInstanceState.putDouble("gCurrentLon", gCurrentLon);
		
		// List state is saved inside a try block so that a missing list view does not stop the
		// rest of the save.
		try {
			// Save ListView state before
			mListState = gListNewPlace.onSaveInstanceState();
			savedInstanceState.putParcelable("listState", mListState);
			mListPosition = gListNewPlace.getFirstVisiblePosition();
			savedInstanceState.putInt("listPosition", mListPosition);
			
			// Save the top offset of the first visible row
			View v = gListNewPlace.getChildAt(0);
			// getTop is zero or negative for the first row; for example, -40 means the row is
			// scrolled 40 pixels off the top, and 0 is used when there are no rows.
			mItemPosition = (v == null) ? 0 : v.getTop();
			savedInstanceState.putInt("itemPosition", mItemPosition);
		} catch (Exception ex) {
			
		}
		
	}
	/**
	 * Runs only when the marker key is present. It reads the fields back, rebinds through
	 * setLayoutByData and keeps the scroll values in fields.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i("buzzebees.places","private void restoreInstanceState(Bundle savedInstanceState) {");
		if(savedInstanceState.containsKey("onSaveInstanceState")) {
			gArrayPlaceNewDetail = (ArrayList<PlaceNewDetail>)savedInstanceState.getSerializable("gArrayPlaceNewDetail");
			gCurrentPlaceNewDetail = (PlaceNewDetail)savedInstanceState.getSerializable("gCurrentPlaceNewDetail");
			gIsLoadingMore = savedInstanceState.getBoolean("gLoadingMore");
			gLastRank = savedInstanceState.getLong("gLastRank");
			gListPerPage = savedInstanceState.getInt("gListPerPage");
			gIsHasData = savedInstanceState.getBoolean("gHasData");
			gCurrentLat = savedInstanceState.getDouble("gCurrentLat");
			gCurrentLon = savedInstanceState.getDouble("gCurrentLon");
			// Bind Data
			try {
				setLayoutByData();
			} catch (Exception ex) {}
			try {
				// Load ListView state
				mListState = savedInstanceState.getParcelable("listState");
				mListPosition = savedInstanceState.getInt("listPosition");
				mItemPosition = savedInstanceState.getInt("itemPosition");
			} catch (Exception ex) {}
		}
		
	}
	
	/**
	 * Request code 0 comes from the location settings dialog; any result, whatever its code,
	 * reruns the location lookup.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
	    super.onActivityResult(requestCode, resultCode, i);
	    getLocation();
	}
	
	/**
	 * Expects a view whose tag holds a PlaceNewDetail.
	 */
	public void doGotoCheckin(View v) {
		gCurrentPlaceNewDetail = (PlaceNewDetail)v.getTag();
		doCheckin(gCurrentPlaceNewDetail);
	}
	
	/**
	 * The item click and doGotoCheckin both route here, so a change here affects both paths; at
	 * present it only opens directions.
	 */
	private void doCheckin(PlaceNewDetail pPlaceNewDetail) {
		doGetDirections(pPlaceNewDetail);
		//ไม่ต้อง Checkin
	}
	
	/**
	 * Posted to the main thread. It builds the adapter once over the current list, setting a null
	 * adapter when the list is empty, and later calls only notify the existing adapter.
	 */
	private void setLayoutByData() {
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				if (gAdapter == null) {
					gAdapter = new PlacesListNewAdapter(gContext, gArrayPlaceNewDetail);
					if (gArrayPlaceNewDetail != null
							&& gArrayPlaceNewDetail.size() >0) {
						gListNewPlace.setAdapter(gAdapter);
					} else {
						gListNewPlace.setAdapter(null);
					}
				} else {
					gAdapter.notifyDataSetChanged();
					gListNewPlace.refreshDrawableState();
				}
			}
		});
	}
	
	/**
	 * Runs on a new thread that prepares its own Looper so that Android calls needing one can run
	 * there. Views are changed only through runnables posted to gHandler.
	 */
	public void getLocation() {
		Log.i("buzzebees.places","public void getLocation() {");
		new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                gHandler.post(new Runnable() {
					@Override
					public void run() {
						gTvLoadingPage.setText(strPlaces_getting_location);
						gTvLoadingPage.setVisibility(View.VISIBLE);
						gPbLoadingPage.setVisibility(View.VISIBLE);
					}
				});
		        if( lm == null)
		            lm = (LocationManager) gContext.getSystemService(Context.LOCATION_SERVICE);
		        if (locationListener == null) {
		            locationListener = new MyLocationListener();
		        }
		        
		        // With enabledOnly set to true, getBestProvider returns an enabled provider or
		        // null, and null leads to the settings dialog below.
		        Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				String provider = lm.getBestProvider(criteria, true);
		        
	        	// Updates are requested every 60000 ms with no minimum distance, but the listener
	        	// removes itself after the first fix, so only one fix is used.
	        	if (provider != null && lm.isProviderEnabled(provider)) {
	        		// Updates are delivered on the main looper
	        		gFoundLocation = false;
	    	        lm.requestLocationUpdates(provider, 60000, 0, locationListener, Looper.getMainLooper());
	    	        // Nothing in this branch needs this thread's message loop
	    	        Looper.myLooper().quit();
	        		
	        		// Fall back to GPSTracker if no location arrives within 10 seconds
	        		Runnable runnable = new Runnable() { 
						// Waits ten seconds on its own thread; an interrupt only logs, and the
						// check then runs early.
						public void run() {
							try {
								Thread.sleep(10000);
							} catch (InterruptedException ex) {
								Log.i(LOGCAT,"(Exception|getLocation|try):" + ex.getMessage());
							}
						try {
								// The GPS attempt is posted so that getLocationByGPS runs on the
								// main thread.
								if (gFoundLocation == false) {
									lm.removeUpdates(locationListener);
									///Use GPS
									gHandler.post(new Runnable() { 
										public void run() {
											getLocationByGPS();
										}
									});
								}
    						} catch (Exception ex) {
    							// Errors here show a toast, with the exception text only in debug
    							// mode, and stop the refresh spinner one second later.
    							String error = getString(R.string.places_error_nearby);
								if (AppSetting.MODE_DEBUG) {
									error = error + "\r\n" + ex.getMessage();
								}
								showToast(error);
								// Complete the pull-to-refresh
	        					gListNewPlace.postDelayed(new Runnable() { 
	        						public void run() {
	        							gListNewPlace.onRefreshComplete();
	        						}
								}, 1000);
							}
							
						} 
					};
					Thread thread =  new Thread(null, runnable, "MagentoBackground"); 
					thread.start();
					
				} else {
					// Complete the pull-to-refresh
    				gListNewPlace.postDelayed(new Runnable() { 
						public void run() {
							gListNewPlace.onRefreshComplete();
						}
					}, 1000);
					// The dialog's settings button comes back through onActivityResult, which
					// tries again; cancel finishes the host activity.
					new AlertDialog.Builder(gContext)
				        .setTitle(R.string.enable_gps_title)
				        .setMessage(getString(R.string.enable_gps))
				        .setPositiveButton(R.string.gps_settings, 
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                        startActivityForResult( new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				                    }
				        })
				        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				            public void onClick(DialogInterface dialog, int id){
				            	dialog.dismiss();
				            	getActivity().finish();
				            }
				        })
				        .show().setOnDismissListener(new DialogInterface.OnDismissListener() {
				            public void onDismiss(DialogInterface dialog) {
				            	Looper.myLooper().quit();
				            }
				        });
				}
                // Blocks this thread in its message loop after the setup above.
                Looper.loop();
            }
        }.start();
	}
	
	// Receives location updates and starts fetching places once a fix arrives
	class MyLocationListener implements LocationListener {
	    /**
	     * Called on the main looper, as requested. A non-null fix stores the coordinates, stops
	     * updates and starts a first-page fetch; a null fix only ends the pull-to-refresh.
	     */
	    public void onLocationChanged(Location loc) {
	    	Log.i("buzzebees.places","public void onLocationChanged(Location loc) {");
	    	//If No Location null Object Exception
	        if( loc != null) {
	            gFoundLocation = true;
	            gCurrentLat = loc.getLatitude();
	            gCurrentLon = loc.getLongitude();
	            
	            gHandler.post(new Runnable() {
					@Override
					public void run() {
						gTvLoadingPage.setText(strPlaces_getting_location_success);
					}
				});
	            
	            lm.removeUpdates(this);
				// Get Places
				fetchPlaces(false, gCurrentLat, gCurrentLon);
	        } else {
	        	// Complete the pull-to-refresh
				gListNewPlace.postDelayed(new Runnable() { 
					public void run() {
						gListNewPlace.onRefreshComplete();
					}
				}, 1000);
	        }
	    }//onLocationChanged
	    public void onProviderDisabled(String provider) {
	    	Log.i("buzzebees.places","public void onProviderDisabled(String provider) {");
	    }
	    public void onProviderEnabled(String provider) {
	    	Log.i("buzzebees.places","public void onProviderEnabled(String provider) {");
	    }
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    	Log.i("buzzebees.places","public void onStatusChanged(String provider, int status, Bundle extras) {");
	    }
	}//MyLocationListener
	
	/**
	 * Runs on the main thread when called from the fallback, and acts only when the host is a
	 * Place2Activity. It reads GPSTracker's coordinates and fetches the first page, or shows
	 * GPSTracker's settings prompt when it cannot get a location.
	 */
	public void getLocationByGPS() {
	    try {
            gHandler.post(new Runnable() { 
				public void run() {
					gTvLoadingPage.setText(strPlaces_getting_gps);
					gTvLoadingPage.setVisibility(View.VISIBLE);
					gPbLoadingPage.setVisibility(View.VISIBLE);
				}
			});
            if (getActivity() != null
            		&&  getActivity() instanceof Place2Activity) {
				Place2Activity activity = (Place2Activity)getActivity(); 
				gps = new GPSTracker(gContext);
				
				// check if GPS enabled		
				if(gps.canGetLocation()){					
					gCurrentLat = gps.getLatitude(); // returns latitude
					gCurrentLon = gps.getLongitude(); // returns longitude
					
					Log.i(LOGCAT, "gCurrentLat " + gCurrentLat );
					Log.i(LOGCAT, "gCurrentLon " + gCurrentLon );
					fetchPlaces(false, gCurrentLat, gCurrentLon);
					
					// GPS is released right after the call because fetchPlaces already has the
					// coordinates as arguments and only posts its work.
					gps.stopUsingGPS();
				}else{
					// can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					gps.showSettingsAlert();
				}	            	
            }// if (getActivity()
        } catch (Exception ex) {
        	// Any exception shows a toast, hides the loading views and ends the pull-to-refresh.
        	String error = getString(R.string.places_error_location_gps);
			if (AppSetting.MODE_DEBUG) {
				error = error + "\r\n" + ex.getMessage();
			}
			showToast(error);
			// Hide PB TV
			gHandler.post(new Runnable() { 
				public void run() {
					gTvLoadingPage.setVisibility(View.GONE);
					gPbLoadingPage.setVisibility(View.GONE);
				}
			});
			// Complete the pull-to-refresh
			gListNewPlace.postDelayed(new Runnable() { 
				public void run() {
				gListNewPlace.onRefreshComplete();
			}
		}, 1000);
        }
        
		
	}
	
	/**
	 * Parses the places JSON array and binds it to the list.
	 * @param response_text -> Places as JSON
	 */
	private void ProcessJsonPlace(String response_text, final boolean loadMore) {
		// count_item is the raw array length, so entries that fail to parse still count toward the
		// page size.
		int count_item = 0;
		try {
			
			// An empty body leaves count_item at 0, which marks the end of the data.
			if (!response_text.equals("")) {
				JSONArray jsonArray = new JSONArray(response_text);
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject json_place_new = jsonArray.getJSONObject(i);
						gArrayPlaceNewDetail.add(new PlaceNewDetail(json_place_new));
					} catch (JSONException exception) {
						Log.i(LOGCAT,"(placesRequestListener|onComplete|for|JSONException):" + exception.getMessage());
						
					}
				}// for(int i = 0; i < jsonArray.length(); i++)
				//Get Item Count
				count_item = jsonArray.length();
			}
			
			
			// With 25 per page, 25 items keep gIsHasData true and show the loading footer. 10 or 0
			// items clear it and remove the footer, so scrolling stops asking for pages.
			if (count_item == 0
					|| count_item < gListPerPage) {
					gIsHasData = false;
					//Change Footer In List
					try {
						// If removal fails, the footer's root view is hidden instead.
						gListNewPlace.removeFooterView(footerListView);
					} catch (Exception ex) {
						footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.GONE);
						Log.i(LOGCAT, "(Exception|removeFooterView):" + ex.getMessage());
						
					}
				} else {
					// if count not less then gListPerPage
					gIsHasData = true;
					//Change Footer In List
					try {
						// The footer is added only when none is attached, so repeated pages never
						// add it twice.
						if (gListNewPlace.getFooterViewsCount() == 0) {
							gListNewPlace.addFooterView(footerListView);
						}
					} catch (Exception ex) {
						if (gListNewPlace.getFooterViewsCount() == 0) {
							footerListView.findViewById(R.idWallListFooter.layoutRoot).setVisibility(View.VISIBLE);
						}
						Log.i(TAG, "Error while gListAward.addFooterView(footerListView);");
					}
				}
				
				// Bind Data
				gHandler.post(new Runnable() { 
					public void run() {
						// A first load replaced gArrayPlaceNewDetail with a new list, so a fresh
						// adapter is needed. Load-more appended to the same list, so notifying the
						// existing adapter is enough.
						if (gAdapter == null
								|| loadMore == false) {
							gAdapter = new PlacesListNewAdapter(gContext, gArrayPlaceNewDetail);
							if (gArrayPlaceNewDetail != null
									&& gArrayPlaceNewDetail.size() > 0) {
								gListNewPlace.setAdapter(gAdapter);
							} else {
								gListNewPlace.setAdapter(null);
							}
						} else {
							gAdapter.notifyDataSetChanged();
							gListNewPlace.refreshDrawableState();
						}
					}
				});
				// The no-data header is removed when places exist and added when the list is
				// empty; if that fails, its root view is hidden or shown instead.
				if (gArrayPlaceNewDetail != null
						&& gArrayPlaceNewDetail.size() > 0) {
					try {
						if (header_no_data_ListView != null){
							gListNewPlace.removeHeaderView(header_no_data_ListView);
						}
					} catch (Exception ex) {
						if (header_no_data_ListView != null){
							header_no_data_ListView.findViewById(R.idHeaderNoData.layoutRoot).setVisibility(View.GONE);
						}
					}
				} else {
					try {
						if (header_no_data_ListView != null){
							gListNewPlace.addHeaderView(header_no_data_ListView);
						}
					} catch (Exception ex) {
						if (header_no_data_ListView != null){
							header_no_data_ListView.findViewById(R.idHeaderNoData.layoutRoot).setVisibility(View.VISIBLE);
						}
					}
					
				}
				gIsLoadingMore = false;
		} catch (Exception ex) {
			Log.i(LOGCAT,"(Exception|ProcessJsonPlace):" + ex.getMessage());
			gIsLoadingMore = false;
		}
		
		// The loading views are hidden even after a parse error.
		gPbLoadingPage.setVisibility(View.GONE);
		gTvLoadingPage.setVisibility(View.GONE);
	}
	
	/**
	 * Prevents overlapping requests: set when a fetch starts and cleared by placesRequestListener
	 * when a response or failure arrives.
	 */
	private volatile boolean gFetching = false;
	/**
	 * fetchPlaces
	 */
	private synchronized void fetchPlaces(final boolean pLoadMore, final double lat, final double lon) {
		// A call made while a request is in flight is dropped, not queued.
		if(gFetching == true){
			//do nothing...
			Log.i(LOGCAT,"if (gFetching == true) {// do nothing...");
		}else{
		gFetching = true;
		Log.i(LOGCAT, "fetchPlaces(" + pLoadMore + ", " + lat + ", " + lon + ");");
		// Only a first load shows the full loading label; load-more relies on the list footer
		// instead.
		if (pLoadMore == false) {
			gHandler.post(new Runnable() { 
				public void run() {
					gTvLoadingPage.setText(strPlaces_getting_places);
					gTvLoadingPage.setVisibility(View.VISIBLE);
					gPbLoadingPage.setVisibility(View.VISIBLE);
				}
			});
		}
		gHandler.post(new Runnable() { 
			public void run() {
				String url = "";
				boolean isAll = true;
				// A request is built only when a campaign filter was passed; the query carries the
				// campaign ID, the center coordinates and within_area=false.
				if (gParamCampaign != null) {
					url = AppSetting.API_URL_BUZZEBEES + "api/place?campaignId=" + gParamCampaign.ID + "&center=" + lat + "," + lon + "&within_area=false";
					// Each token is appended only when present and non-empty, and UserLogin is
					// read again for every check.
					if (UserLogin.GetTokenBuzzeBees(gContext) != null
							&& !(UserLogin.GetTokenBuzzeBees(gContext)).equals("")) {
						url += "&token=" + UserLogin.GetTokenBuzzeBees(gContext);
					}
					if (UserLogin.GetTokenFacebook(getActivity()) != null
							&& !(UserLogin.GetTokenFacebook(getActivity())).equals("")) {
						url += "&access_token=" + UserLogin.GetTokenFacebook(getActivity());
					}
					
					if (!gTextSearch.equals("")) {
						url += "&q=" + Uri.encode(gTextSearch.trim());
						isAll = false;
					}
					
					// A load-more with existing items sends the rank of the last item as the
					// cursor; with 50 places loaded, the 50th place's rank becomes lastRank. Any
					// other call starts a fresh list.
					if(pLoadMore == true 
							&& gArrayPlaceNewDetail.size() != 0){
						//Check more data for show footer
						//Check if load more, not checking by Add Adapter
						gIsLoadingMore = pLoadMore;
						gLastRank = gArrayPlaceNewDetail.get(gArrayPlaceNewDetail.size()-1).rank;
						url += "&lastRank=" + gLastRank;
						isAll = false;
					}else{
						//First Load
						gIsLoadingMore = pLoadMore;
						gArrayPlaceNewDetail = new ArrayList<PlaceNewDetail>();
					}
					String cache_name = null;
					// Tokens are masked before logging
					Log.i(LOGCAT, "url=" + url.replaceAll("(token=)[^&]*", "$1***"));
					// placesRequestListener handles the response and keeps only the load-more flag
					// from these arguments.
					BuzzbeesRestClient.get(url, null, new placesRequestListener(pLoadMore, isAll, cache_name));
				}
			}// public void run() 
		});
		}//if(gFetching == true)
	}
	
	/**
	 * placesRequestListener handles the places API response
	 */
	private class placesRequestListener extends AsyncHttpResponseHandler {
		private boolean gLoadMore;
		public placesRequestListener(boolean pLoadMore, boolean pIsAll, String pCacheName) {
			super();
			gLoadMore = pLoadMore;
		}
		
		@Override
		public void onSuccess(int response_code, final String response_text) {
			Log.i(LOGCAT, "(placesRequestListener|onComplete)response={"+response_code+"}:" + response_text);
			// The parse is posted twice so that it runs after the hide-loading runnable posted
			// below. gFetching is cleared as soon as the response arrives, before parsing
			// finishes.
			if (response_code == 200) {
				
				gHandler.post(new Runnable() {
					@Override
					public void run() {
						gHandler.post(new Runnable() {
							@Override
							public void run() {
								ProcessJsonPlace(response_text, gLoadMore);
							}
						});
					}
				});
				
				// Hide Loading Page
				gHandler.post(new Runnable() { 
					public void run() {
						gTvLoadingPage.setVisibility(View.GONE);
						gPbLoadingPage.setVisibility(View.GONE);
					}
				});
				// Complete the pull-to-refresh
				gListNewPlace.postDelayed(new Runnable() { 
					public void run() {
					gListNewPlace.onRefreshComplete();
				}
			}, 1000);
				gFetching = false;
			} else {
				String err_message = getString(R.string.places_error_nearby);
				if (AppSetting.MODE_DEBUG) {
					err_message = err_message + "\r\n" + response_text;
				}
				showToast(err_message);
				gIsLoadingMore = false;
				gHandler.post(new Runnable() { 
					public void run() {
						gTvLoadingPage.setVisibility(View.GONE);
						gPbLoadingPage.setVisibility(View.GONE);
					}
				});
				gListNewPlace.postDelayed(new Runnable() { 
					public void run() {
						gListNewPlace.onRefreshComplete();
					}
				}, 1000);
				gFetching = false;
			}
		}// public void onComplete(String response)
		
		 /**
		  * Failures reuse onSuccess with code -500, so they take the error path that shows a toast
		  * and clears gFetching.
		  */
		 @Override
		    public void onFailure(Throwable e, String response) {
		         e.printStackTrace();
				 onSuccess(-500, response);
		    }//onFailure
	}
	/**
	 * Posts to gHandler so worker threads can call it; the toast uses the shared gContext.
	 */
	private void showToast(final String msg) {
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(gContext, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/**
	 * Holds the same list reference it was given, so a new adapter is needed whenever
	 * gArrayPlaceNewDetail is replaced.
	 */
	class PlacesListNewAdapter extends BaseAdapter {
	
		private LayoutInflater gInflater;
		private ArrayList<PlaceNewDetail> data;
		/**
		 * Whole numbers with thousands separators, so 12345 gives 12,345; the second format keeps
		 * up to two decimals, so 1.256 gives 1.26.
		 */
		private NumberFormat formatter = new DecimalFormat("###,###,###");
		private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
		
		public PlacesListNewAdapter(Context context, ArrayList<PlaceNewDetail> d) {
			gInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = d;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			PlaceNewDetail placeNewDetail = null;
			try {
				// Binds a clone, so the tag on layoutMain holds a copy of the place rather than
				// the list entry itself.
				placeNewDetail = ((PlaceNewDetail)data.get(position).clone());
			} catch (CloneNotSupportedException ex) {
				ex.printStackTrace();
			}
			
			ViewHolderPlaceItem holder;
			View vi = convertView;
			
			// A recycled view without a holder tag is not reused, and a new row is inflated
			// instead.
			if (convertView == null
					|| (vi.getTag() == null)){
				vi = gInflater.inflate(R.layout.campaign_detail_map_row, parent, false);
				holder = new ViewHolderPlaceItem();
				
				holder.tvPlaceName = (TextView)vi.findViewById(R.idPlaces3FragmentRow.tvPlaceName);
				holder.tvPlaceWereHere = (TextView)vi.findViewById(R.idPlaces3FragmentRow.tvPlaceWereHere);
				holder.tvDistance = (TextView)vi.findViewById(R.idPlaces3FragmentRow.tvDistance);
				holder.layoutMain = (RelativeLayout)vi.findViewById(R.idPlaces3FragmentRow.layoutMain);
				
				try{
					Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
					holder.tvPlaceName.setTypeface(font); 
					holder.tvPlaceWereHere.setTypeface(font); 
					holder.tvDistance.setTypeface(font);
				}catch(Exception ex){
					
				}
				
				vi.setTag(holder); 
			} else {
				holder = (ViewHolderPlaceItem)vi.getTag();
			}
			
			holder.tvPlaceName.setText(placeNewDetail.name);
			// A count of zero or less hides the label but keeps its space, because INVISIBLE still
			// takes part in layout.
			if (placeNewDetail.were_here_count > 0) {
				holder.tvPlaceWereHere.setText(BBUtil.CtypeString(formatter.format(placeNewDetail.were_here_count)) + " " + getString(R.string.places_ais_label_were_here));
				holder.tvPlaceWereHere.setVisibility(View.VISIBLE);	
			} else {
				holder.tvPlaceWereHere.setVisibility(View.INVISIBLE);
			}
			// The distance goes through BBUtil.getKMFromM and then the two-decimal formatter
			// before the label text is appended.
			holder.tvDistance.setText(BBUtil.CtypeString(formatterHasDigi.format(BBUtil.getKMFromM(placeNewDetail.distance))) + " " + getString(R.string.places_ais_label_distance));
			
			holder.layoutMain.setTag(placeNewDetail);
			
			if (holder.layoutMain != null) {
				// Clicking layoutMain opens directions for the cloned place in its tag; a new
				// listener is set each time a row is bound.
				holder.layoutMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PlaceNewDetail placeNewDetail = (PlaceNewDetail)v.getTag();
						doGetDirections(placeNewDetail);
					}
				});
			}
			
			return vi;
		}
		
		/**
		 * Caches the row's child views in the row tag so recycled rows skip findViewById.
		 */
		class ViewHolderPlaceItem {
			TextView tvPlaceName;
			TextView tvPlaceWereHere;
			TextView tvDistance;
			RelativeLayout layoutMain;
		}
	}
}
