/*
 * Stand-in for MapsInitializer of Google Play services maps (com.google.android.gms.maps). The
 * stand-in maps load nothing, so there is nothing to initialise.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static void initialize(Context context) {
	}
}
