/*
 * Base class for ad displays built inside an ad container. The constructor keeps the ad's notify
 * handler weakly and then runs the subclass's init, throwing if init reports failure. Because of
 * that order, init runs before the subclass's own field initializers.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.os.Handler;

import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.ViewSize;

public abstract class dispView extends ViewSize
{
	/**
	 * Print
	 */
	private static final String TAG = "dispView";
	
	/**
	 * Message code that dispWebView treats as a periodic check on whether the ad may close.
	 */
	public static int DP_EVENT = 100;
	
	protected boolean 				_isRunAction = false;
	/**
	 * Held weakly so this view does not keep the handler alive; it stays null when the ad has no
	 * notify handler.
	 */
	protected WeakReference<Handler> mHandler;
	
	public dispView(LGUDMPAdContainer context, adInfo elem, AdWebViewResult _adViewResult ) throws Exception
	{
		Handler h = elem.getNotifyHandler();
		if(h!=null){
		mHandler = new WeakReference<Handler>(elem.getNotifyHandler());
		}
		
		if( !init(context, elem, _adViewResult) )
		{
			throw new Exception("dispView Init Error");
		}
	}
	
	public boolean isRunAction(){
		
		return _isRunAction;
	}
	
	public void isRunAction( boolean bRun ){
		
		_isRunAction = bRun;
		
	}
	
	protected abstract boolean init(LGUDMPAdContainer context, adInfo elem, AdWebViewResult _adViewResult);
	public abstract void lateInit(LGUDMPAdView adView, LGUDMPAdContainer context);
	public abstract void removeBefore(LGUDMPAdView adView);
	/**
	 * Default result 0; dispWebView overrides it to return delays in milliseconds.
	 */
	public int handleMessage(int what){
		return 0;
	}
	
	public abstract boolean UseSensor(LGUDMPAdView adView);
	
	public void pause(){ }
	public void resume(){ }
}
