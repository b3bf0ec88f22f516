/*
 * Stand-in for CameraUpdate of Google Play services maps (com.google.android.gms.maps): the camera
 * target and zoom that GoogleMap.moveCamera takes on.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
