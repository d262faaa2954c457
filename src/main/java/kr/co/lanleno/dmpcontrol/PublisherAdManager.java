/*
 * Keeps at most one publisher view in one ad container: adding tears down any earlier view first,
 * then tells the result object to dismiss its progress and switch to the given container and
 * WebView.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.View;
import android.webkit.WebView;

import kr.co.lanleno.dmpcontrol.display.dispPublisherAdView;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;

/**
 * Shows the publisher banner for free ads inside the ad container, and takes it away when a paid
 * ad replaces it.
 */
public class PublisherAdManager {
	private AdWebViewResult mAdWebViewResult;
	private LGUDMPAdContainer mAdContainer;
	private dispPublisherAdView mPublisherAdView;

	public PublisherAdManager(AdWebViewResult adWebViewResult) {
		mAdWebViewResult = adWebViewResult;
	}

	public void addAdView(LGUDMPAdContainer adContainer, WebView webview) {
		removeAdView();
		mAdContainer = adContainer;
		mPublisherAdView = new dispPublisherAdView(adContainer);
		mPublisherAdView.init();
		mAdWebViewResult.onDismissProgress();
		mAdWebViewResult.onChangeAd(adContainer, webview);
	}

	/**
	 * Can be called repeatedly: with no view it returns at once, otherwise it detaches, destroys
	 * and forgets both the view and its container.
	 */
	public void removeAdView() {
		if (mPublisherAdView == null) return;
		View adView = mPublisherAdView.getAdView();
		if (adView != null && mAdContainer != null) {
			mAdContainer.removeView(adView);
		}
		mPublisherAdView.destroy();
		mPublisherAdView = null;
		mAdContainer = null;
	}

	public void destroy() {
		removeAdView();
	}
}
