/*
 * Stand-in for BitmapDescriptor of Google Play services maps (com.google.android.gms.maps.model):
 * names the drawable that a marker would be drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
