/*
 * The constructor does all the setup: getLocation registers this tracker for updates and seeds the
 * coordinates from a cached fix, and each later update overwrites them through onLocationChanged.
 * Callers check canGetLocation before reading the coordinates, which stay 0,0 until a fix arrives,
 * and call stopUsingGPS to unregister.
 */
package ic.buzzebeeslib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * The device's position from the network or GPS provider, whichever is on (network first). It
 * takes the last known fix at once and keeps listening for a newer one until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {
	/**
	 * Updates come at most once a minute and only after the device has moved at least 10 metres;
	 * these are the minTime (ms) and minDistance (m) arguments of requestLocationUpdates.
	 */
	private static final long MIN_TIME_BW_UPDATES = 60000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	private LocationManager locationManager;
	/**
	 * True as soon as a provider is enabled, even before any fix, so it does not mean the
	 * coordinates are real yet.
	 */
	private boolean canGetLocation = false;
	private double latitude = 0;
	private double longitude = 0;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!isNetworkEnabled && !isGPSEnabled) {
				return;
			}
			// Set before the request so that a SecurityException thrown by requestLocationUpdates
			// is caught below and turns it back to false.
			canGetLocation = true;
			String provider = isNetworkEnabled ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
			// Passing the main looper delivers callbacks on the main thread even when the tracker
			// is built on a thread without a looper.
			locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
			Location location = locationManager.getLastKnownLocation(provider);
			// Only the seed falls back to GPS's cached fix; live updates still come from the
			// network provider alone.
			if (location == null && isNetworkEnabled && isGPSEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location != null) {
				onLocationChanged(location);
			}
		} catch (SecurityException e) {
			// no location permission: the position is unknown
			canGetLocation = false;
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * After this the coordinates keep their last value.
	 */
	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(GPSTracker.this);
		}
	}

	/** Asks the user to turn location on, and opens the location settings on Settings. */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("Location");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Called by the framework for updates and directly by getLocation for the cached fix.
	 */
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
