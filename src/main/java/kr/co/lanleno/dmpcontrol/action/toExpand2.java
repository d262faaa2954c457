/*
 * Shows the ad's HTML banner, fetched with "?extBanner" appended, in a WebView popup over the ad
 * view that the page itself closes through a JavaScript bridge. doAction posts a runnable when
 * "url" is set. The runnable builds the layout, sends an open log, loads the page, and shows the
 * popup only if loading succeeds. Touches on the page start no action in this class, and the only
 * close path it adds is the page calling Close on the bridge.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.CustomPopupWindow;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class toExpand2 extends action{
	public static final String TAG = "toExpand2";

	public toExpand2(adContent content){
		super(content);
	}//end of Constructor	

	public void doAction(View v) {
		final String webUrl = getContent().get("url");
		if(!TextUtils.isEmpty(webUrl))
		{
			// The handler posts to the calling thread's looper, so the build runs on a later turn
			// of that loop.
			Handler handler = new Handler();
			handler.post(new toExpand2Runnable(v));		
		}
	}

	private class toExpand2Runnable implements Runnable{
		private View view;
		private CustomPopupWindow popup;
	
		/**
		 * Object exposed to page scripts; only its annotated method can be called from the page.
		 * It reads the runnable's popup and view fields, so run must have set popup before the
		 * page can call it.
		 */
		class AndroidFromJS 
		{
			@JavascriptInterface  
			public void Close() 
			{
				// Dismisses the popup and makes the original ad view visible again, on the view's
				// thread: WebView calls this on a thread of its own.
				view.post(new Runnable() {
					public void run() {
						popup.dismiss();
						view.setVisibility(View.VISIBLE); 		
					}
				});
			}
		}

		public toExpand2Runnable(View v)
		{
			this.view = v;
		}

		public void run() {
			popup = new CustomPopupWindow(view);
			
			RelativeLayout root = new RelativeLayout(view.getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			root.setLayoutParams(params);

			FrameLayout frameAll = new FrameLayout(view.getContext());
			LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			root.addView(frameAll, params1);

			FrameLayout frame = new FrameLayout(view.getContext());
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params2.gravity = Gravity.CENTER;
			frameAll.addView(frame, params2);

			RelativeLayout img_root = new RelativeLayout(view.getContext());
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			frame.addView(img_root, params3);
			

			// The open log goes out before the page loads, so it is sent even when loading then
			// fails; landing type "UE", in any letter case, skips it.
			String sLandingType =  getContent().get("landingType");
    		if(!"UE".equalsIgnoreCase(sLandingType)){		                		
            	String logUrl = getContent().getLogUrl("logUrl1");
            	if(!TextUtils.isEmpty(logUrl)){
            		action actionItem = new toLog(logUrl);
            		actionItem.execute(view);
            	}
            }
		
			WebView webview = new WebView(view.getContext());
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.getSettings().setLoadsImagesAutomatically(true);
			webview.getSettings().setBlockNetworkImage(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setDefaultTextEncodingName("utf-8");
			webview.setBackgroundColor(Color.WHITE);			
			webview.addJavascriptInterface(new AndroidFromJS(), "LGUPlusSDK"); //웹 페이지에서 팝업을 닫을 수 있도록 연결

			String fullBanner = getContent().get("banner") + "?extBanner";
			// On false nothing is shown; only an error is logged.
			boolean bRet = Utils.downloadExpandHtml(webview, fullBanner);
			if(bRet){
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				img_root.addView(webview, params4);			
				// Root switches to wrap-content params just before it becomes the popup content,
				// and the Utils animation runs on it after show.
				root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				popup.setContentView(root);
		        popup.show();
		        Animation anim = Utils.getAnimationBottom2Top();
		        root.startAnimation(anim);
			}
			else{
				PhoneManager.Error(TAG,"WebView Load Error");
			}
		}
	}//end of runnable
}
