/*
 * Stand-in for BitmapDescriptorFactory of Google Play services maps
 * (com.google.android.gms.maps.model).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
