/*
 * Callback contract through which an ad container reports web-view errors with a numeric type,
 * completion, ad changes and progress dismissal.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.webkit.WebView;

import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;

public interface AdWebViewResult {
	
	public void onError(LGUDMPAdContainer adView,  WebView webView, int type);
	
	public void onComplete(LGUDMPAdContainer adView,  WebView webView);
	
	public void onChangeAd(LGUDMPAdContainer adView,  WebView webView);
	
	public void onDismissProgress();

}
