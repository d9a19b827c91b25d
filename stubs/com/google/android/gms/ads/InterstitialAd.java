// Stand-in for the Google Mobile Ads SDK: no ad ever loads, so callers take their no-ad branch.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	public void setAdListener(AdListener listener) {
	}
}
