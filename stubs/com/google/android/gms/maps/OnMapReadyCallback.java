/*
 * Stand-in for OnMapReadyCallback of Google Play services maps (com.google.android.gms.maps):
 * MapView.getMapAsync hands it the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
