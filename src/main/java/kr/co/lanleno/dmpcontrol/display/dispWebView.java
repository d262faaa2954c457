/*
 * Shows an ad as a WebView inside the container. init prefers the thumbnail URL over the banner
 * URL and sizes the view from the display type. It adds the view hidden, then either wraps an
 * image URL in a generated HTML page or loads the URL directly. Page events go to
 * dispWebViewClient, which reports completion or errors to the AdWebViewResult, and a JavaScript
 * bridge lets the page flag sensor use and report clicks. handleMessage turns message codes into
 * the display time and into a repeating check that closes the ad once no action is running.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import kr.co.lanleno.dmpcontrol.AdStateManage;
import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdInfoLog;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class dispWebView extends dispView 
{
	/**
	 * Print
	 */
	private static final String TAG = "dispWebView";
	
	/**
	 * Display time in seconds; it is read from the content only for type F and stays 0 otherwise.
	 */
	private int dpTime;
	/**
	 * Set by the page through initSensor and read back by UseSensor.
	 */
	private boolean isSensor;
	
	public dispWebView(LGUDMPAdContainer context, adInfo elem, AdWebViewResult _adViewResult ) throws Exception
	{
		super(context, elem, _adViewResult);
	}
	class AndroidFromJS {
		LGUDMPAdContainer adContainer;
		public AndroidFromJS (LGUDMPAdContainer container){
			PhoneManager.Debug("LOG", "AndroidFromJS");
			adContainer = container;
		}
		@JavascriptInterface
		public void initSensor(){
			isSensor = true;
		}
		@JavascriptInterface
		public void load(){
			PhoneManager.Debug("LOG", "AndroidFromJS load");
			if( adContainer != null ){
				String crtvID = adContainer.getAdElem().getContent().get("crtvID");
				String uuid = adContainer.getAdElem().getDeviceId();
				// The click state is read before this click is logged, so clicked receives the
				// state as it was before this click.
				int stClick = AdInfoLog.getClickState(adContainer.getContext() , uuid);
				PhoneManager.Debug("LOG", "AndroidFromJS stClick = "+stClick);
				adContainer.getAdElem().clicked(adContainer, adContainer.getDispView() , stClick );//사용자가 클릭했을 경우
				AdInfoLog.clickAd(adContainer.getContext(), crtvID, uuid);
			}
			
        }
	}
	@Override
	protected boolean init(final LGUDMPAdContainer context, adInfo elem, AdWebViewResult _adViewResult )
	{	
		// The banner URL is the fallback source, and a non-empty thumbnail replaces it.
		String _retStr = elem.getContent().get("banner");
		String sDpType = elem.getContent().get("dpType");
		dpTime=0;
		isSensor = false;
		String img_Align = "width";
		
		String sThumbnail = elem.getContent().get("thumbnail");
		if( !TextUtils.isEmpty(sThumbnail) ) 
		{
			_retStr = sThumbnail;
		}

		// An empty source leaves nothing to show: the slot is marked with the image error and init
		// returns false, which makes the dispView constructor throw.
		if( !TextUtils.isEmpty(_retStr) )
		{
			final  WebView webView = new WebView(context.getContext());
			webView.setFocusable(false);
			webView.setClickable(false);
			webView.setLongClickable(false);

			webView.setVerticalScrollBarEnabled(false); 	
			webView.setHorizontalScrollBarEnabled(false);
			 
			webView.getSettings().setLoadsImagesAutomatically(true);   
			webView.getSettings().setBlockNetworkImage(false); 
			webView.getSettings().setJavaScriptEnabled(true);
			
			webView.getSettings().setDomStorageEnabled(true);

			webView.getSettings().setDefaultTextEncodingName("euc-kr"); 
			
			webView.addJavascriptInterface(new AndroidFromJS(context), "LGUPlusSDK");

			// For types other than F, getParam also stores width and height in the fields
			// inherited from ViewSize.
			android.widget.RelativeLayout.LayoutParams rl = getParam(context.getContext(),sDpType);
			if( !TextUtils.isEmpty(sThumbnail) ) 
			{
				rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				img_Align = "width";
			}
			else 
			{
				rl = getParam(context.getContext(),sDpType);
				// Without a thumbnail, sDpType must be non-null. Type F fills the container, gets
				// a transparent background and reads its display time.
				if( sDpType.equalsIgnoreCase("F") ) {
					img_Align = "width";
					dpTime = elem.getContent().getInt("dpTime");
					webView.setBackgroundColor(0x00000000);
				}
				
			}
				
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);

			context.addView(webView,rl);
			// Starts hidden; nothing in init makes it visible.
			webView.setVisibility(View.INVISIBLE);
			
			// Only these four suffix spellings count as images: a.jpg is wrapped in the page,
			// while a.Jpg or a.gif goes to loadUrl.
			if( _retStr.endsWith(".jpg")||_retStr.endsWith(".JPG")||_retStr.endsWith(".png")||_retStr.endsWith(".PNG") ) {
		        // Image banners are wrapped in a page that centers and stretches the image
		        String strData = "<html>"
		        		+"<head>"
		        		+"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
		        		+"<meta name=\"viewport\" content=\"user-scalable=no\", width=\"device-width\" />"
		        		+"<style type=\"text/css\">"				
		        		+"body{margin:0;padding:0;}"				
		        		+"</style>"
		        		+"</head>"
		        		+"<body align=\"center\">"
		        		+"<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
		        		+"<tr>"
		        		+"<td valign=\"middle\" align=\"center\">"
		        		+"<img src=\""+TextUtils.htmlEncode(_retStr)+"\" "+img_Align+"=\"100%\"/>"		        		
		        		+"</td>"
		        		+"</tr>"
		        		+"</body>"
		        		+"</html>";
				
				// The image URL also serves as the base URL, so relative references resolve
				// against it.
				webView.loadDataWithBaseURL(_retStr , strData , "text/html", "euc-kr",null);
				
			}else{
				webView.loadUrl(_retStr);
			}
			
			dispWebViewClient mWebViewClient = new dispWebViewClient(context,_adViewResult);
			webView.setWebViewClient(mWebViewClient);
			

	        // Page alerts become native dialogs that can only be closed with OK; returning true
	        // marks the alert as handled, and result.confirm lets the script continue.
	        webView.setWebChromeClient(new WebChromeClient(){

				@Override
	            public boolean onJsAlert(
						WebView view,
						String url,
						String message,
						final JsResult result) 
	            {

					new AlertDialog.Builder(context.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							result.confirm();
						}
					})
					.setCancelable(false)
					.create()
					.show();
					
					return true;
				}				
			});


		}
		else
		{
			PhoneManager.Error(TAG, "WebViewLoad Error");
			
			String slotID = context.getAdElem().getSlotID();			
			
			AdStateManage.getInstance(slotID).setError(AdStateManage.AD_IMAGE_TRANS_ERROR);
			return false; 
		}
		
		return true;
	}
	
	private RelativeLayout.LayoutParams getParam( Context context , String sDpType ) 
	{
		RelativeLayout.LayoutParams rl;
		// Type F fills the parent, and any other type wraps its width with a 50 dp height.
		if( sDpType.equalsIgnoreCase("F") ) 
			rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		else 
		{
			WindowManager WM = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        Display display = WM.getDefaultDisplay();    
	        width = display.getWidth();    
	        height = Utils.PixelFromDP(context, 50.0F);
	        rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		} 
		return rl;
	}
	@Override
	public boolean UseSensor(LGUDMPAdView adView) {
		return isSensor;
	}
	

	@Override
	public void lateInit(LGUDMPAdView adView, LGUDMPAdContainer context) {
	}

	@Override
	public void removeBefore(LGUDMPAdView adView) {
	}
	@Override
	public int handleMessage(int what) {
		super.handleMessage(what);
		
		// Code 0 asks for the display time in milliseconds, so dpTime 5 gives 5000.
		if(what==0){
			return dpTime*1000;
		}
		else if(what == DP_EVENT){
			Handler h = mHandler != null ? mHandler.get() : null;
			if(h!=null){
				
				if(isRunAction())
			{
				return 1000;
			}
			else
			{
				h.sendEmptyMessage(Utils.MSG_CLOSE_ID);
			}
			}
		}

		return 0;
	}
}
