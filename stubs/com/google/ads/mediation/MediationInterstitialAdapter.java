// Stand-in for the AdMob mediation API (com.google.ads.mediation): what the host calls on an
// interstitial adapter.
package com.google.ads.mediation;

import android.app.Activity;

public interface MediationInterstitialAdapter<E extends NetworkExtras, S extends MediationServerParameters> {
	void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, S serverParameters,
			MediationAdRequest mediationAdRequest, E networkExtras);
	void showInterstitial();
	void destroy();
	Class<E> getAdditionalParametersType();
	Class<S> getServerParametersType();
}
