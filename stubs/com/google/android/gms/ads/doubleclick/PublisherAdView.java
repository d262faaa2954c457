// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.doubleclick): a plain view
// that "loads" a publisher banner by telling its listener that an ad loaded. No ad is fetched.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
	private String adUnitId;
	private AdListener listener;
	private AdSize[] adSizes;
	private boolean destroyed;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void loadAd(PublisherAdRequest request) {
		if (listener == null || destroyed) return;
		if (adUnitId == null || adSizes == null) {
			listener.onAdFailedToLoad(com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST);
		} else {
			listener.onAdLoaded();
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
