// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
// Only the members that dispPublisherAdView calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdLoaded() {}
	public void onAdOpened() {}
}
