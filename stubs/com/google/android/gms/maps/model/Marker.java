/*
 * Stand-in for Marker of Google Play services maps (com.google.android.gms.maps.model): a marker
 * held in memory by the stand-in GoogleMap. Its info window is only a shown/hidden state; nothing
 * is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;
	private boolean mInfoWindowShown;

	public Marker(MarkerOptions options) {
		mPosition = options.position;
		mTitle = options.title;
		mSnippet = options.snippet;
		mIcon = options.icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}
}
