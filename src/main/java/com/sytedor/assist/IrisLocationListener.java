package com.sytedor.assist;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the phone's position as it is, for the map search, and in whole degrees, as the answer
 * server's lat and lon take them.
 */
public class IrisLocationListener implements LocationListener {
	Context mContext;
	public int mLatitude, mLongitude;
	public double mExactLatitude, mExactLongitude;

	public IrisLocationListener(Context context) {
		mContext = context;
	}

	@Override
	public void onLocationChanged(Location location) {
		mExactLatitude = location.getLatitude();
		mExactLongitude = location.getLongitude();
		// Truncated for the server, e.g. 12.97 becomes 12.
		mLatitude = (int) location.getLatitude();
		mLongitude = (int) location.getLongitude();
	}

	// Older Android versions have no defaults for these.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
