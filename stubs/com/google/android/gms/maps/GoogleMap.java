/*
 * Stand-in for GoogleMap of Google Play services maps (com.google.android.gms.maps). It draws no
 * map: it keeps its markers and its camera (target and zoom) in memory, and puts each marker's pin
 * into its MapView as a tappable view of its own size (not placed by position: in a row, in the
 * order added). A tapped pin shows the marker's info window, the view that the InfoWindowAdapter
 * gives, at the foot of the MapView; a tap on that window reaches the OnInfoWindowClickListener.
 * With the my-location layer on, it takes the device's position from LocationManager (the last
 * known fix, then each update) and reports it to the OnMyLocationChangeListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context mContext;
	private final MapView mView;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private View mInfoWindow;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mCameraTarget = new LatLng(0, 0);
	private float mCameraZoom = 2;
	private OnMyLocationChangeListener mOnMyLocationChangeListener;
	private boolean mMyLocationEnabled;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mMyLocationEnabled && mOnMyLocationChangeListener != null) mOnMyLocationChangeListener.onMyLocationChange(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(MapView view) {
		mContext = view.getContext();
		mView = view;
	}

	public void setMapType(int type) {
		// Nothing is drawn, so every map type looks the same.
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraTarget = update.target;
		mCameraZoom = update.zoom;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		mMarkers.add(marker);
		ImageView pin = new ImageView(mContext);
		if (options.icon != null) pin.setImageResource(options.icon.resourceId);
		pin.setContentDescription(marker.getTitle());
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoWindow(marker);
			}
		});
		FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// a pin's width apart, so that pins of one colour stay told apart
		if (pin.getDrawable() != null) place.leftMargin = (mMarkers.size() - 1) * 2 * pin.getDrawable().getIntrinsicWidth();
		mView.addView(pin, place);
		return marker;
	}

	private void showInfoWindow(final Marker marker) {
		if (mInfoWindow != null) mView.removeView(mInfoWindow);
		marker.showInfoWindow();
		mInfoWindow = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
		if (mInfoWindow == null && mInfoWindowAdapter != null) mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
		if (mInfoWindow == null) return;
		mInfoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) mOnInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		mView.addView(mInfoWindow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mOnMyLocationChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == mMyLocationEnabled) return;
		mMyLocationEnabled = enabled;
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) return;
		try {
			if (!enabled) {
				locationManager.removeUpdates(mLocationListener);
				return;
			}
			Location last = null;
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
				locationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
			}
			// Posted, so that a listener set right after this call hears the last known fix.
			final Location lastKnown = last;
			if (lastKnown != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mLocationListener.onLocationChanged(lastKnown);
					}
				});
			}
		} catch (SecurityException e) {
			Log.w("GoogleMap", "my-location layer needs a location permission: " + e.getMessage());
		}
	}
}
