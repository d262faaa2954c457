/*
 * Connects a third-party ad view to the mediation framework's banner and interstitial adapter
 * interfaces. Each request stores the listener, activity and extras, sets up an LGUDMPAdView with
 * the slot ID from the server parameters and asks it for an ad. The view then reports back through
 * one of two inner OnAdListener classes, which turn its events and status codes into calls on the
 * stored mediation listener. Both ad types share the single mAdView field, so an interstitial
 * request replaces any banner view, while a banner request reuses the view it finds.
 * showInterstitial relies on an earlier request having stored the view, activity and extras it
 * reads.
 */
package com.google.ads.mediation.lguplus;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import kr.co.lanleno.dmpcontrol.AdStateManage;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.OnAdListener;
import kr.co.lanleno.dmpcontrol.util.ExtraObj;

/**
 * One instance serves both ad types; the two getters below report the classes used for its extras
 * and server parameters.
 */
public final class LguplusAdapter implements MediationBannerAdapter<LguplusExtras, LguplusServerParameters>,
MediationInterstitialAdapter<LguplusExtras, LguplusServerParameters> {
	private static String TAG="LguplusAdapter";
	/**
	 * The one ad view shared by both paths; it is null until the first request and is what
	 * getBannerView returns.
	 */
	private LGUDMPAdView mAdView = null;
	/**
	 * Kept so the inner listener classes can forward view events; destroy sets both listener
	 * fields to null.
	 */
	private MediationBannerListener bannerListener;
	private MediationInterstitialListener interstitialListener;
	/**
	 * Activity from the latest request, used by showInterstitial to launch the fullscreen screen.
	 */
	private Activity mActivity = null;
	/**
	 * Extras from the latest request; may be null, and showInterstitial reads its landing type.
	 */
	private LguplusExtras mLguplusExtras = null;

	public Class<LguplusExtras> getAdditionalParametersType() {
		return LguplusExtras.class;
	}
	public Class<LguplusServerParameters> getServerParametersType() {
		return LguplusServerParameters.class;
	}

	@Override
	public void requestBannerAd(MediationBannerListener listener,
		Activity activity, LguplusServerParameters serverParameters,	AdSize adSize,	MediationAdRequest mediationAdRequest,
		LguplusExtras networkExtras) {
		bannerListener = listener;
		mActivity = activity;
		mLguplusExtras = networkExtras;

		// Only sizes the framework finds compatible with 320x50 are served; any other size gets
		// NO_FILL at once and the view is not touched.
		if(adSize.isSizeAppropriate(320, 50)) {
			try {
				// Full width and 50 dp tall, converted to pixels for this screen, e.g. 100 px
				// at density 2.0.
				RelativeLayout.LayoutParams wrappedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip(50, activity));

				// A first banner request builds and wires the view; later requests keep the
				// existing view with its original slot ID and listener and only reset its layout.
				if(mAdView == null) {
					mAdView = new LGUDMPAdView(activity);
					mAdView.setLayoutParams(wrappedLayoutParams);
					// Transparent by default; the extras below may override this.
					mAdView.setBackgroundColor(0);
					mAdView.setSlotID(serverParameters.slotID);
					mAdView.setOnAdListener(new LguplusListener());
				} else {
					mAdView.setLayoutParams(wrappedLayoutParams);
				}
				// Every color but -1 is applied, so the default -1 leaves the view's own colors.
				if(networkExtras != null) {
					if(networkExtras.getTextColor() != -1) mAdView.setTextColor(networkExtras.getTextColor());
					if(networkExtras.getBackgroundColor() != -1) mAdView.setBackgroundColor(networkExtras.getBackgroundColor());
				}
				// Success is reported only through the listener's onNewAd, which calls
				// onReceivedAd.
				mAdView.requestAd();
			} catch (Exception e) {
				// Any exception while building or setting up the view, such as one from a null
				// serverParameters, is reported as INVALID_REQUEST.
				listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
			}
		} else {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener,
		Activity activity, LguplusServerParameters serverParameters, MediationAdRequest mediationAdRequest,
		LguplusExtras networkExtras) {
		interstitialListener = listener;
		mActivity = activity;
		mLguplusExtras = networkExtras;

		RelativeLayout.LayoutParams wrappedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		try {
			// Unlike the banner path, every interstitial request builds a new view and overwrites
			// mAdView, replacing any banner view this adapter held.
			mAdView = new LGUDMPAdView(activity);
			mAdView.setLayoutParams(wrappedLayoutParams);
			mAdView.setSlotID(serverParameters.slotID);
			// Interstitial events go through LguplusInterstitialListener, whose onNewAd reports
			// the ad as loaded.
			mAdView.setOnAdListener(new LguplusInterstitialListener());
			mAdView.setFullscreen(true);
			mAdView.requestElem();
		} catch (Exception e) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
		}
}

@Override
public void showInterstitial(){
	try {
		int REQUEST_CODE = 100;
		// The extras are optional; without them no landing type is set
		int nType = mLguplusExtras != null ? mLguplusExtras.getLandingType() : -1;
		ExtraObj extraObj = new ExtraObj();
		// Both fullscreen launchers get the view's current listener, so fullscreen events reach
		// LguplusInterstitialListener when the view came from requestInterstitialAd.
		extraObj.setFullscreenAdListener(mAdView.getOnAdListener());
		// Image landing also hands over the view itself, while video landing passes only the
		// listener; any other landing type, including the default -1, matches neither branch and
		// nothing is shown.
		if(nType == LguplusExtras.LANDING_TYPES.FULLSCREEN_IMAGE) {
			extraObj.setFullscreenAdView(mAdView);
			LGUDMPAdView.fullscreenImage(mActivity, REQUEST_CODE, mAdView.getSlotID(),
				mAdView.getHouseAD(), mAdView.getDeliveryURL(), extraObj);
		} else if(nType == LguplusExtras.LANDING_TYPES.FULLSCREEN_VIDEO) {
			LGUDMPAdView.fullscreenVideo(mActivity, REQUEST_CODE, mAdView.getSlotID(),
				mAdView.getHouseAD(), mAdView.getDeliveryURL(), extraObj);
		}
	} catch(Exception e) {
		// Failures here, such as a null mAdView before any request, are only printed and the
		// mediation listener is not told.
		e.printStackTrace();
	}
}

/**
 * Converts a dp value to pixels using the screen density and truncates the result, e.g. 50 dp at
 * density 1.5 gives 75 px.
 */
private int dip(int pixel, Context context) {
	return	(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());
}

/**
 * Destroys the shared view if there is one, then drops both listeners; exceptions are swallowed.
 */
public void destroy(){
	try {
		if(mAdView != null) mAdView.destroy();
		bannerListener = null;
		interstitialListener = null;
	} catch (Exception e) {}
}

/**
 * Returns whatever view the last request left in mAdView, or null before any request.
 */
public View getBannerView() {
	return mAdView;
}

/**
 * Turns banner view events into bannerListener calls; each call is wrapped so an exception, such
 * as one from a null listener after destroy, is printed and not rethrown.
 */
private class LguplusListener
implements OnAdListener {
	@Override
	public void onReceiveAd(LGUDMPAdView arg0) {
	}
	@Override
	public void onAdStatus(int nState) {
		try {
			// Network and server failures map to NETWORK_ERROR, image and slot-or-OS failures to
			// INTERNAL_ERROR; every other state, including AD_OK, AD_INVALID_FORMAT and
			// AD_UNKNOWN_ERROR, is ignored.
			switch(nState) {
			case AdStateManage.AD_SERVER_DB_ERROR:
			case AdStateManage.AD_NETWORK_ERROR:
			case AdStateManage.AD_DELIVERY_SERVER_ERROR:
				bannerListener.onFailedToReceiveAd(LguplusAdapter.this, AdRequest.ErrorCode.NETWORK_ERROR);break;
			case AdStateManage.AD_IMAGE_TRANS_ERROR:
			case AdStateManage.AD_NOT_SUPPORT_IMAGE:
			case AdStateManage.AD_SLOT_OR_OS_ERROR:
				bannerListener.onFailedToReceiveAd(LguplusAdapter.this, AdRequest.ErrorCode.INTERNAL_ERROR);break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChargeInfo(LGUDMPAdView adView, boolean isFree) {
	}
	@Override
	public void onCloseAd(LGUDMPAdView adView) {
		try {
			// Closing the view's opened screen maps to onDismissScreen, the pair of
			// onPresentScreen from onOpenAd.
			bannerListener.onDismissScreen(LguplusAdapter.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onOpenAd(LGUDMPAdView adView) {
		try {
			bannerListener.onPresentScreen(LguplusAdapter.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClickAd(LGUDMPAdView adView) {
		try {
			bannerListener.onClick(LguplusAdapter.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onNewAd(LGUDMPAdView adView, boolean bFirst) {
		try {
			// Reports onReceivedAd on every call, whatever the value of bFirst.
			bannerListener.onReceivedAd(LguplusAdapter.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onStartVideoAd(LGUDMPAdView adView) {
	}
	@Override
	public void onFinishVideoAd(LGUDMPAdView adView) {
	}
	@Override
	public void onFailedToReceiveAd(LGUDMPAdView adView) {
		try {
			// A view-level failure to get an ad maps to NO_FILL, unlike the status-code failures
			// above.
			bannerListener.onFailedToReceiveAd(LguplusAdapter.this, AdRequest.ErrorCode.NO_FILL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/**
 * Uses the same mapping as LguplusListener but targets interstitialListener; clicks are not
 * forwarded here.
 */
private class LguplusInterstitialListener
implements OnAdListener {
	@Override
	public void onReceiveAd(LGUDMPAdView arg0) {
	}
	@Override
	public void onAdStatus(int nState) {
		try {
			switch(nState) {
			case AdStateManage.AD_SERVER_DB_ERROR:
			case AdStateManage.AD_NETWORK_ERROR:
			case AdStateManage.AD_DELIVERY_SERVER_ERROR:
				interstitialListener.onFailedToReceiveAd(LguplusAdapter.this, AdRequest.ErrorCode.NETWORK_ERROR);break;
			case AdStateManage.AD_IMAGE_TRANS_ERROR:
			case AdStateManage.AD_NOT_SUPPORT_IMAGE:
			case AdStateManage.AD_SLOT_OR_OS_ERROR:
				interstitialListener.onFailedToReceiveAd(LguplusAdapter.this, AdRequest.ErrorCode.INTERNAL_ERROR);break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChargeInfo(LGUDMPAdView adView, boolean isFree) {
	}
	@Override
	public void onCloseAd(LGUDMPAdView adView) {
		try {
			interstitialListener.onDismissScreen(LguplusAdapter.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onOpenAd(LGUDMPAdView adView) {
		try {
			interstitialListener.onPresentScreen(LguplusAdapter.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClickAd(LGUDMPAdView adView) {
	}
	@Override
	public void onNewAd(LGUDMPAdView adView, boolean bFirst) {
		try {
			// Reports the interstitial as loaded, whatever the value of bFirst.
			interstitialListener.onReceivedAd(LguplusAdapter.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onStartVideoAd(LGUDMPAdView adView) {
	}
	@Override
	public void onFinishVideoAd(LGUDMPAdView adView) {
	}
	@Override
	public void onFailedToReceiveAd(LGUDMPAdView adView) {
		try {
			// Like the banner path, this maps to NO_FILL.
			interstitialListener.onFailedToReceiveAd(LguplusAdapter.this, AdRequest.ErrorCode.NO_FILL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
}
