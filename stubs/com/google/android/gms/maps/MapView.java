/*
 * Stand-in for MapView of Google Play services maps (com.google.android.gms.maps); the served
 * versions lack getMap(). A FrameLayout that draws no map: it holds one GoogleMap (markers and
 * camera kept in memory, their pins and the shown info window as child views), which getMap returns and getMapAsync hands to its callback on the
 * main thread. Of the lifecycle calls, only onDestroy has work: it stops the map's location updates.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private GoogleMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		if (mMap != null) mMap.setMyLocationEnabled(false);
	}

	public void onLowMemory() {
	}

	public GoogleMap getMap() {
		if (mMap == null) mMap = new GoogleMap(this);
		return mMap;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(getMap());
			}
		});
	}
}
