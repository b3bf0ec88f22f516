/*
 * Stand-in for UiSettings of Google Play services maps (com.google.android.gms.maps), returned by
 * GoogleMap.getUiSettings. The stand-in map draws no controls, so there is nothing to switch.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
