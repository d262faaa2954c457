/*
 * Shows the ad's HTML banner in a WebView inside a popup over the ad view, and turns a tap on that
 * page into the ad's landing action. doAction posts a runnable that builds the popup only when
 * "url" is set. The runnable owns the popup and is also the close button's click listener. A
 * release on the page dismisses the popup, logs through "logUrl2" unless the landing type is "CN",
 * and runs the action that adInfo.createAction builds for the same content.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.InputStream;

import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.CustomPopupWindow;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class toExpand extends action {
	public static final String TAG = "toExpand";

	public toExpand(adContent content) {
		super(content);
	}//end of Constructor	

	public void doAction(View v) {
		final String webUrl = getContent().get("url");
		if (!TextUtils.isEmpty(webUrl)) {
			// A Handler made here posts to the looper of the calling thread, so the popup is built
			// on a later turn of that thread's loop rather than inside this call.
			Handler handler = new Handler();
			handler.post(new toExpandRunnable(v));
		}
	}


	private class toExpandRunnable implements Runnable,android.view.View.OnClickListener{
		private View view;
		private CustomPopupWindow popup;

		public toExpandRunnable(View v)
		{
			this.view = v;
		}

		public void run() {
			popup = new CustomPopupWindow(view);

			// Views nest as root, then a bottom-aligned frame, then a centered frame that later
			// also holds the close button, then img_root for the WebView.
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
			
			WebView webview = new WebView(view.getContext());
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.getSettings().setLoadsImagesAutomatically(true);
			webview.getSettings().setBlockNetworkImage(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setDefaultTextEncodingName("utf-8");

			webview.setBackgroundColor(Color.WHITE);

			webview.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A press does nothing; only a release triggers dismissal and landing.
					if (event.getAction() == MotionEvent.ACTION_DOWN);
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						popup.dismiss();
						String CN = "CN";
		    			String sLandingType =  getContent().get("landingType");
		        		if(!CN.equalsIgnoreCase(sLandingType)){		                		
		                	String logUrl = getContent().getLogUrl("logUrl2");
		                	if(!TextUtils.isEmpty(logUrl)){
		                		action actionItem = new toLog(logUrl);
		                		actionItem.execute(view);
		                	}
		                }
		                action actionItem = adInfo.createAction(getContent());
		                // The created action gets this action's display view rather than none.
		                actionItem.setDispView(getDispView());
		                actionItem.execute(view);								
					}
					// Returning false leaves the event to the WebView, so the page still sees the
					// touch.
					return false;
				}
			});

			// The popup is built and shown only if the download into the WebView reports success;
			// otherwise an error is logged and nothing appears.
			boolean bRet = Utils.downloadExpandHtml(webview, getContent().get("banner"));
			if (bRet)
			{
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				img_root.addView(webview, params4);
				
				// The close image is read as a resource through this class's class loader.
				// Utils.addCloseBtn may return null, and then the popup has no close button.
				InputStream img = toExpand.this.getClass().getClassLoader().getResourceAsStream(Utils.CLOSE_IMAGE);
				ImageView btnClose = Utils.addCloseBtn(frame, img);
				if (btnClose != null)
				{
					FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params5.gravity = Gravity.TOP | Gravity.RIGHT;
					frame.addView(btnClose, params5);
					
					btnClose.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
					btnClose.setId(CLOSE_ID);
					// Dims the button while pressed and restores it on release; returning false
					// lets the click listener still fire.
					btnClose.setOnTouchListener(new OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{
								ImageView i = (ImageView)v;
								i.setAlpha(Utils.CLOSE_ALPHA_PRESS);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP)
							{
								ImageView i = (ImageView)v;
								i.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
							}
							
							return false;
						}
					});
					btnClose.setOnClickListener(this);
				}				

				// Root's fill-parent params are swapped for wrap-content just before it becomes
				// the popup content.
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

		/**
		 * Dismisses only for the close button's id, but sets the ad view visible on any click.
		 */
		public void onClick(View v) {
			if(v.getId() == CLOSE_ID)
			{
				popup.dismiss();
			}
			view.setVisibility(View.VISIBLE);			
		}
	}//end of runnable
	
	/**
	 * Id given to the close button so onClick can tell it apart.
	 */
	private static final int CLOSE_ID = 102;
}
