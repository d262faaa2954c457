// Stand-in for the AdMob mediation API (com.google.ads.mediation): what the host calls on a banner
// adapter.
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

public interface MediationBannerAdapter<E extends NetworkExtras, S extends MediationServerParameters> {
	void requestBannerAd(MediationBannerListener listener, Activity activity, S serverParameters,
			AdSize adSize, MediationAdRequest mediationAdRequest, E networkExtras);
	View getBannerView();
	void destroy();
	Class<E> getAdditionalParametersType();
	Class<S> getServerParametersType();
}
