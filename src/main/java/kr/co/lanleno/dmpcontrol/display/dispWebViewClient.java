/*
 * Reports the page-load outcome of a WebView to an AdWebViewResult for one ad container. Once
 * onReceivedError fires, the error flag stays set, so any later onPageFinished is ignored and
 * onComplete is never sent from this client.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;

public class dispWebViewClient extends WebViewClient
{
	private AdWebViewResult _adViewResult;
	private LGUDMPAdContainer newAdContainer;	
	/**
	 * Starts false and is never reset after the first error.
	 */
	private boolean stateError;
	
	public dispWebViewClient(LGUDMPAdContainer _newAdContainer, AdWebViewResult _adViewResult )
	{
		PhoneManager.Debug("LOG", "dispWebViewClient");
		newAdContainer = _newAdContainer;
		this._adViewResult = _adViewResult;
		stateError = false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		PhoneManager.Debug("LOG", "shouldOverrideUrlLoading");
		PhoneManager.Debug("LOG", "url = "+url);

        // Defers to the default behavior, so the WebView loads links itself, and each URL is only
        // logged.
        return super.shouldOverrideUrlLoading(view, url);
        
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{	
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		PhoneManager.Debug("LOG", "onPageFinished");
		PhoneManager.Debug("LOG", "onPageFinished url = "+url);
		
		if( stateError ) return;
		
		// The callback is optional; when it is null, reporting is skipped.
		if( _adViewResult != null ) 
		{
			_adViewResult.onComplete(newAdContainer, view);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		PhoneManager.Debug("LOG", "onReceivedError");
		PhoneManager.Debug("LOG", "onReceivedError description = "+description);

		stateError = true;
		
		if( _adViewResult != null )
		{
			_adViewResult.onError(newAdContainer, view, errorCode);
		}
	}
}
