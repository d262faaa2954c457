// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.doubleclick): an interstitial
// that reports loaded, opened and closed to its listener. It shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(PublisherAdRequest request) {
		loaded = adUnitId != null;
		if (listener == null) return;
		if (loaded) listener.onAdLoaded();
		else listener.onAdFailedToLoad(com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST);
	}

	public void show() {
		if (!loaded || listener == null) return;
		listener.onAdOpened();
		listener.onAdClosed();
	}
}
