package com.sytedor.assist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.sytedor.iris.SiriKillerActivity;

/**
 * Searches the map for places near the phone's last known position.
 */
public class LocationAction {

	String mSearch;
	SiriKillerActivity mActivity;

	public LocationAction(String search, SiriKillerActivity activity) {
		mSearch = search;
		mActivity = activity;
	}

	/**
	 * Opens "geo:lat,lon?q=words" with the position of mLocationListener as it is, which is 0,0
	 * until a position is known.
	 */
	public void makeLocationSearch() {
		IrisLocationListener l = SiriKillerActivity.mLocationListener;
		double lat = l != null ? l.mExactLatitude : 0, lon = l != null ? l.mExactLongitude : 0;
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + lat + "," + lon + "?q=" + Uri.encode(mSearch))));
			mActivity.speak("Here is " + mSearch + " near you", 307, 0, "", true);
		} catch (ActivityNotFoundException e) {
			mActivity.speak("I could not find a map app on your phone", 307, 0, "", true);
		}
	}
}
