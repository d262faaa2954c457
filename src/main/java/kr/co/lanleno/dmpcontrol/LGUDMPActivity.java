/*
 * Shows a full-screen landing screen for an adContent passed in the intent extra "item", choosing
 * the theme and one of three layouts from the landing type: a fullscreen ad view, a video player
 * with an optional timed call-to-action banner, or a WebView page. A caller can place an ad view
 * and listener in static slots before starting the activity; onCreate moves them into instance
 * fields and clears the slots, so each launch uses them once. For video, a Handler polls the
 * playback position every 500 ms to track the furthest point reached and to show or hide the
 * banner, and onDestroy sends that play time to a log URL. Every exit path goes through
 * onBackPressed, which stops polling, releases the sensor, notifies the fullscreen listener, sets
 * RESULT_OK and finishes.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.action.action;
import kr.co.lanleno.dmpcontrol.action.toLog;
import kr.co.lanleno.dmpcontrol.action.toWeb;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.SensorInfo;
import kr.co.lanleno.dmpcontrol.util.Utils;
import kr.co.lanleno.dmpcontrol.util.ViewSize;

/**
 * <pre>
 * Class Name	: LGUDMPActivity
 * Description 	: 팝업을 띄울때 사용하는 Activity.
 * 				  해당 클래스를 Android Manifest에 등록해 주어야 한다.
 * 
 * 				  광고 데이터는 intent extra "item" 으로 adContent 를 넘겨 주어야 하며,
 * 				  화면 타입은 "landing_type" 으로 지정한다.
 * </pre>
 */


public class LGUDMPActivity extends Activity implements
													MediaPlayer.OnPreparedListener,
													OnAdListener,
													View.OnClickListener,
													MediaPlayer.OnCompletionListener,
													MediaPlayer.OnErrorListener
{
	private static final String TAG = "LGUDMPActivity";
	/**
	 * Intent extra key for the screen type; when the extra is missing, onCreate reads 0, which is
	 * LANDING_TYPES.WEB.
	 */
	public static final String LANDING_TYPE = "landing_type";
	/**
	 * View id given to the video close button and also to the banner image; onClick closes the
	 * screen without checking the id.
	 */
	private static final int CLOSE_ID = 102;
	/**
	 * @{ 비디오
	 */
	private WeakReference<VideoView> mVideoView;
	/**
	 * Stays null until the video screen is built, so onAdStatus and onPrepared must check it
	 * before use.
	 */
	private WeakReference<ProgressBar> mProgressBar = null;
	/**
	 * Banner image of the video screen; stays null when the content has no banner URL, which the
	 * polling handler checks before reading it.
	 */
	private WeakReference<View> mView;
	private adContent mContent;
	/**
	 * Furthest playback position seen by the poll, in milliseconds; Math.max keeps it from
	 * dropping after a seek back, and onDestroy reports it as the play time.
	 */
	private int mLastPosition;
	/**
	 * Video length in whole seconds (getDuration() / 1000), compared against seconds in the banner
	 * timing checks.
	 */
	private int mDuration;
	private static final int MSG_CURRENT_POSITION = 101;
	/**
	 * Created only by _initVideo; onBackPressed nulls it, so onPrepared and onDestroy test it for
	 * null first.
	 */
	private Handler handler;
	/**
	 * Log URL taken from the content's "logUrl2"; a non-empty value is what makes onDestroy send a
	 * play-time log.
	 */
	private String mLogUrl;
	/**
	 * @} 비디오
	 */
	
	private ViewSize _viewSize = new ViewSize();
	/**
	 * Ad view of the fullscreen screen, either the one a caller handed over or a new one;
	 * destroyed in onDestroy and passed to onCloseAd.
	 */
	private LGUDMPAdView _adView;
	/**
	 * Only set on the web screen; destroyed and nulled when the activity finishes.
	 */
	private WebView web = null;
	/**
	 * Created once per page by reqiSensor after the page asks for it through the bridge, and
	 * released by unreqiSensor.
	 */
	private SensorInfo mSensor = null;
	/**
	 * Set by the page through ActivityFromJS.initSensor; onPageFinished reads it to decide whether
	 * to start the sensor.
	 */
	private boolean isSensor = false;

	/**
	 * Instance copy of the static ad-view slot, taken in onCreate.
	 */
	private LGUDMPAdView mFullscreenAdView = null;
	/**
	 * Instance copy of the static listener slot; when non-null it receives onClickAd and
	 * onCloseAd.
	 */
	private OnAdListener mFullscreenAdListener = null;
	
	/**
	 * Filled by a caller before it starts this activity; onCreate moves it into mFullscreenAdView
	 * and sets the slot back to null.
	 */
	private static LGUDMPAdView staticFullscreenAdView = null;
	public static void setFullscreenAdView (LGUDMPAdView in) { staticFullscreenAdView = in; }
	public static LGUDMPAdView getFullscreenAdView () { return staticFullscreenAdView; }
	
	/**
	 * Filled by a caller before launch and cleared in onCreate; onClickAd puts the listener back
	 * here after forwarding the click.
	 */
	private static OnAdListener staticFullscreenAdListener = null;
	public static void setFullscreenAdListener (OnAdListener in) { staticFullscreenAdListener = in; }
	public static OnAdListener getFullscreenAdListener () { return staticFullscreenAdListener; }

	/**
	 * The theme and orientation are set before super.onCreate and before any content view exists,
	 * so the chosen theme applies to the window.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// 몇가지의 타입을 설정
		// 0: 웹 (web)
		// 1: 비디오 (video)
		mContent = getIntent().getParcelableExtra("item");
		// 0 is the default, so a missing or unknown type falls into the web screen in the second
		// switch.
		int nType = getIntent().getIntExtra(LANDING_TYPE, 0);
		switch(nType) {
		case LANDING_TYPES.FULLSCREEN_IMAGE:
			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			break;
		case LANDING_TYPES.FULLSCREEN_VIDEO:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		case LANDING_TYPES.VIDEO:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		default:
			setTheme(android.R.style.Theme_NoTitleBar);
			break;
		}
		super.onCreate(savedInstanceState);
		
		// Taking and clearing the static slots means a later launch without a fresh hand-over gets
		// no listener and builds its own ad view.
		if (getFullscreenAdListener() != null) {
			mFullscreenAdListener = getFullscreenAdListener();
			setFullscreenAdListener(null);
		}
		
		if (getFullscreenAdView() != null) {
			mFullscreenAdView = getFullscreenAdView();
			setFullscreenAdView(null);
		}
		
		// FULLSCREEN_VIDEO shares the image path, so the ad view itself renders that content
		// rather than this activity's VideoView.
		switch(nType) {
		case LANDING_TYPES.FULLSCREEN_IMAGE:
		case LANDING_TYPES.FULLSCREEN_VIDEO:
			initFullscreenImage();
			break;
		case LANDING_TYPES.VIDEO:
			initVideo();
			break;
		case LANDING_TYPES.WEB:
		default:
			initWeb();
			break;
		}
	}
	
	//풀스크린 이미지, 비디오의 경우
	private void initFullscreenImage() {
		//layout 을 생성
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		setContentView(layout);
		
		int textColor;
		int backColor;
		
		// Reuses the caller's ad view when one was handed over, otherwise builds a new one bound
		// to this activity.
		if (mFullscreenAdView != null) {
			_adView = mFullscreenAdView;
		} else {
			_adView = new LGUDMPAdView(this);
		}
		_adView.setCloseButton(true);
		_adView.setFocusable(true);
        _adView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        _adView.setClickable(true);
		_adView.setIgnoreInterval(true);
		_adView.setBackgroundColor(Color.TRANSPARENT);
		_adView.setFullscreen(true);
		
		// These defaults are applied further down; the setBackgroundColor there replaces the
		// transparent background set just above.
		textColor = LGUDMPAdContainer.DEFAULT_TEXT_COLOR;
		backColor = LGUDMPAdContainer.DEFAULT_BACKGROUND_COLOR;

		// 전달 받은 인자 처리.
		String slotID = this.getIntent().getStringExtra("slotid");
		// Missing extras give a null slot ID and houseAD false; the delivery URL is only set when
		// non-empty, so the ad view otherwise keeps its own.
		boolean houseAD = this.getIntent().getBooleanExtra("housead",false);
		
		String sUrl = this.getIntent().getStringExtra("url");
        
		_adView.setTextColor(textColor);
		_adView.setBackgroundColor(backColor);
		_adView.setSlotID(slotID);
		_adView.setHouseAD(houseAD);
		if (!TextUtils.isEmpty(sUrl)) {
			_adView.setDeliveryURL(sUrl);
		}

        // RelativeLayout 에 추가.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
            	ViewGroup.LayoutParams.WRAP_CONTENT);
        
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(_adView, params);
        
        // The listener is attached before requestAd so the status and close callbacks of this
        // request reach this activity.
        _adView.setOnAdListener(this);
        _adView.requestAd();
	}
	
	//비디오의 경우 (비디오 재생 컨트롤) >>
	private void initVideo() {	
		// No layout is set until the user answers: OK builds the player, Cancel closes the screen
		// through onBackPressed.
		new AlertDialog.Builder(this)
		.setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다")
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	_initVideo();
	        }
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	onBackPressed();
	        }
		})
		.create().show();
	}
	
	private void _initVideo() {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);
		
		/**
		 * 현재 재생 중인 posistion을 동영상 재생 중간에 확인하기 위한 Handler
		 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_CURRENT_POSITION) {
					LGUDMPActivity.this.handler.removeMessages(MSG_CURRENT_POSITION);
					
					VideoView videoView = mVideoView.get();
					if(videoView != null) {
						int nPosition = videoView.getCurrentPosition();
						mLastPosition = Math.max(mLastPosition, nPosition);
						sendEmptyMessageDelayed(MSG_CURRENT_POSITION, 500);
					}
					
					// Banner timing uses seconds; a non-negative begin counts from the start, a
					// negative one counts back from the end. Example: duration 30, begin -10,
					// dpTime 5 shows the banner at 20 s and hides it at 25 s; begin 3, dpTime 5
					// shows at 3 s and hides at 8 s.
					if (mView != null && mContent.getIcon() != null && mLastPosition > 0 && mDuration > 0) {
						View v = mView.get();
						// Not on the screen when the banner failed to download, so it may be collected
						if(v == null) return;
						// Integer division drops the fraction, e.g. 12700 ms becomes 12 s.
						int cur = mLastPosition / 1000;		// milisecond --> second
						int nBegin = mContent.getIcon().begin;
						int nDpTime = mContent.getIcon().dpTime;
						
						// A hidden banner is shown only while canAction is still true, so once it
						// has been hidden it never returns.
						if(v.getVisibility() == View.GONE && mContent.getIcon().canAction) {
							if(nBegin >= 0) {
								if(cur >= nBegin) {
									v.setVisibility(View.VISIBLE);
									v.startAnimation(getAnimation());
								}
							} else {
								if(cur >= mDuration + nBegin) {
									v.setVisibility(View.VISIBLE);
									v.startAnimation(getAnimation());
								}
							}
						} else if(mContent.getIcon().canAction && v.getVisibility() == View.VISIBLE) {
							if(nBegin >= 0) {
								if(cur >= (nBegin + nDpTime)) {
									// Clearing canAction before hiding ends both branches for
									// good, and clearing the animation stops the fill-after slide
									// from holding the view.
									mContent.getIcon().canAction = false;
									v.setAnimation(null);
									v.setVisibility(View.GONE);
								}
							} else {
								if(cur >= (mDuration + nBegin + nDpTime)) {
									mContent.getIcon().canAction = false;
									v.setAnimation(null);
									v.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		};
		
		// 비디오를 위한 설정.
		VideoView videoView = new VideoView(this);
		if (videoView != null) {
			mVideoView = new WeakReference<VideoView>(videoView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	        		ViewGroup.LayoutParams.MATCH_PARENT,
	            	ViewGroup.LayoutParams.MATCH_PARENT);
	        params.addRule(RelativeLayout.CENTER_IN_PARENT);
	        videoView.setVisibility(VideoView.VISIBLE);
	        layout.addView(videoView, params);
			
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);

			// 네트워크 상황에 따른 URL 처리.
			mLogUrl = mContent.get("logUrl2");
			String sUrl = "";
			// The stream URL is picked by network type; any type other than Wi-Fi, 3G or 4G leaves
			// the URL empty, so only an error is logged and nothing is played.
			int nType = PhoneManager.getNetworkType(this);
			switch (nType) {
			case PhoneManager.NETWORK_WIFI:
				sUrl = mContent.get("urlWF");
				break;
			case PhoneManager.NETWORK_3G:
				sUrl = mContent.get("url3G");
				break;
			case PhoneManager.NETWORK_4G:
				sUrl = mContent.get("url4G");
				break;
			default:
				break;
			}
			
			if (!TextUtils.isEmpty(sUrl)) {
				Uri video = Uri.parse(sUrl);
				videoView.setVideoURI(video);
			} else {
				PhoneManager.Error(TAG, "video url empty");
			}
	    }
		
		/**
		 * Progress Bar
		 */
		ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		// The spinner is centred above the video until onPrepared or onAdStatus hides it.
		mProgressBar = new WeakReference<ProgressBar>(progress);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
            	ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progress, params);
        
        /**
         * 우측 상단에 붙는 close btn
         */
        InputStream img = getClass().getClassLoader().getResourceAsStream(Utils.CLOSE_IMAGE);
        ImageView btnClose = Utils.addCloseBtn(layout, img);
        if(btnClose != null) {
        	params = new RelativeLayout.LayoutParams(
	        		ViewGroup.LayoutParams.WRAP_CONTENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT);
        	
        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // SDK 9 미만에서는 상단에 고정값 MARGIN을 넣어줌.
            if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD) {
            	params.topMargin = 32;
            }
        	
        	layout.addView(btnClose, params);
        	btnClose.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
	        btnClose.setId(CLOSE_ID);
	        // The touch listener only swaps alpha for pressed and released states; returning false
	        // lets the click listener still fire.
	        btnClose.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						ImageView i = (ImageView)v;
						i.setAlpha(Utils.CLOSE_ALPHA_PRESS);
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						ImageView i = (ImageView)v;
						i.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
					}
					return false;
				}
	        });
	        
	        // Clicking the close button goes to onClick, which calls onBackPressed.
	        btnClose.setOnClickListener(this);
        }
        
        /****************** BANNER 광고 불러오기 (CallToAction) ******************/
        if (mContent.getIcon() != null && !TextUtils.isEmpty(mContent.getIcon().banner)) {
        	mContent.getIcon().canAction = true;
        	final ImageView btnAction = new ImageView(this);
        	btnAction.setScaleType(ImageView.ScaleType.FIT_XY);
        	mView = new WeakReference<View>(btnAction);
	        btnAction.setVisibility(View.GONE);
	        
	        // downloadImage fills _viewSize with the image size in dp, which is converted to
	        // pixels for the layout.
	        boolean bRet = Utils.downloadImage(btnAction, _viewSize, mContent.getIcon().banner);
	        if (bRet) {
	        	int w = Utils.PixelFromDP(getBaseContext(), _viewSize.width);
	        	int h = Utils.PixelFromDP(getBaseContext(), _viewSize.height);
	        	
	        	params = new RelativeLayout.LayoutParams( w, h );
	        	// Anchored bottom-centre with a 50 px bottom margin.
	        	params.setMargins(0, 0, 0, 50);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            
	            layout.addView(btnAction, params);
	            btnAction.setId(CLOSE_ID);
	    	    btnAction.setOnTouchListener(new View.OnTouchListener() {
	    			public boolean onTouch(View v, MotionEvent event) {
	    				if(event.getAction() == MotionEvent.ACTION_DOWN) {
	    					ImageView i = (ImageView)v;
	    					i.setAlpha(Utils.ICON_ALPHA_PRESS);
	    				} else if(event.getAction() == MotionEvent.ACTION_UP) {
	    					ImageView i = (ImageView)v;
	    					i.setAlpha(Utils.ICON_ALPHA_NORMAL);
	    				}
	    				return false;
	    			}
	    	    });
	        	
	    	    
	    	    // A click opens the icon URL through toWeb when it is set and then closes the
	    	    // screen in either case.
	    	    btnAction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!TextUtils.isEmpty(mContent.getIcon().url)) {
							adContent c = new adContent();
							c.put("url", mContent.getIcon().url);
							action item = new toWeb(c);
							item.execute(v);
						}
						onBackPressed();
					}
				});
	        } else {
	        	// When the download fails the image is never added to the layout.
	        	PhoneManager.Error(TAG, "ImageLoad Error");
	        }
	        
	        // Kept hidden until the polling handler reaches the banner's begin time.
	        btnAction.setVisibility(View.GONE);
        }/****************** BANNER 광고 불러오기 ******************/
	}
	//비디오의 경우 (비디오 플레이어 컨트롤) <<
	
	
	private void initWeb() {
		// Reset so a sensor is only started after the newly loaded page asks again.
		isSensor = false;
		String sUrl;
		
		// Without content the WebView loads an empty URL.
		if (mContent != null) {
			sUrl = mContent.get("url");
		} else {
			sUrl = "";
		}
		
		FrameLayout layout = new FrameLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		
		setContentView(layout);
		
		web = new WebView(this);
		
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript and DOM storage are enabled for the landing page, and pages without a
		// declared charset are decoded as euc-kr.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);	//Local Storage
		web.getSettings().setDefaultTextEncodingName("euc-kr");
		web.getSettings().setPluginsEnabled(true);	//Flash
		
		// Alerts and confirms are shown as native dialogs; returning true tells the WebView the
		// dialog is handled, and each path must call confirm or cancel on the JsResult, or the
		// page's script stays blocked.
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(LGUDMPActivity.this)
			        .setMessage(message)
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
			        		result.confirm();
			        	}
			        })
			        .setCancelable(false)
			        .create()
			        .show();
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, 
					final JsResult result) {
				// Both the Cancel button and dismissing the dialog map to result.cancel, so the
				// page's confirm resolves either way.
				new AlertDialog.Builder(LGUDMPActivity.this)
			        .setMessage(message)
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
			        		result.confirm();
			        	}
			        })
			        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
			        		result.cancel();
			        	}
			        })
			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
			        	public void onCancel(DialogInterface dialog) {
			        		result.cancel();
			        	}
			        })
			        .create()
			        .show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The loading dialog is dropped once progress passes 70, before onPageFinished.
				if (progress > 70) {
					hideProgress();
				}
			}
		});
		
		// Before API 17 every public method of a bridge can be reached by reflection from any page
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) web.addJavascriptInterface(new ActivityFromJS(), "LGUPlusSDK");
		
		// Page loads drive the progress dialog, start the sensor when requested, and route special
		// URLs out of the WebView.
		web.setWebViewClient(new WebViewClient() {
			            @Override
			            public void onPageStarted(WebView view, String url, Bitmap favicon) {
			                super.onPageStarted(view, url, favicon);
			                // The first showDialog builds the dialog through onCreateDialog, which
			                // stores it in mProgressDlg, so setProgressMsg right after can find
			                // it.
			                showDialog(PROGRESS_DIALOG);
			                setProgressMsg("페이지 로딩중");
			            }
			
			            @Override
			            public void onPageFinished(WebView view, String url) {
			                super.onPageFinished(view, url);
			                // The sensor starts only after a full page load, and only if the page
			                // called initSensor.
			                if ( isSensor ) reqiSensor(view);
			                hideProgress();
			            }
			
			            @Override
			            public boolean shouldOverrideUrlLoading(WebView view, String url) {
			                if (!TextUtils.isEmpty(url)) {

			                	// A fixed close URL lets the page close the screen.
			                	if ( url.equalsIgnoreCase("close://lanleno") ) {
			                		onBackPressed() ;
			                		return true ;
			                	}
			                	
			                    // tel: links ask first, showing the number with the prefix
			                    // removed; ACTION_DIAL only opens the dialer with the number
			                    // filled in.
			                    if (url.startsWith("tel:")) {
			                    	final String sUrl = new String(url);
			                        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			                        builder.setTitle("전화걸기");
			                        String sCallNumber = new String(sUrl);
			                        sCallNumber = sCallNumber.replace("tel:", "");
			                        String sMessage = String.format("%s\n해당 번호로 전화를 거시겠습니까?", sCallNumber);
			                        builder.setMessage(sMessage);
			                        
			                        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int which) {
			                                final Intent callIntent = new Intent(Intent.ACTION_DIAL);
			                                callIntent.setData(Uri.parse(sUrl));
			                                startActivity(callIntent);
			                            }
			                        });
			
			                        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int which) {
			                            	
			                            }
			                        });
			
			                        builder.setCancelable(true);
			                        builder.create().show();
			
			                        return true;
			                    }
			                    
			                    // 메일 호출
			                    else if (url.startsWith("mailto:")) {
			                    	final Uri uri = Uri.parse(url);
			                		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			                		startActivity(intent);
			                		return true;
			                	}
			
			                    // Market Intent 연동 하도록 처리
			                    else if (url.startsWith("market:") || url.contains("://play.google.com/store/apps/details")
			                    		|| url.contains("://market.android.com/details")) {
			                    	final Uri uri = Uri.parse(url);
			                		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			                		startActivity(intent);
			                		return true;
			                	}
			                }
			                return super.shouldOverrideUrlLoading(view, url);
			            }
			
			@Override
			            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			    			// Hides the loading dialog so a failed load does not leave it on
			    			// screen.
			    			hideProgress();
			            	super.onReceivedError(view, errorCode, description, failingUrl);
			            }
			
			        });
		
		//layout 에 webview 추가
		/* 기본 Layout 구조
		 * 
		 *    layout
		 *       |
		 *       +-------webview
		 * 
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(web, params);
		
		// Loading starts after the clients and bridge are attached so the first page already uses
		// them.
		web.loadUrl(sUrl);
	}
	
	/**
	 * Exposed to page scripts as LGUPlusSDK; initSensor only sets the flag, and the sensor itself
	 * is created at the next onPageFinished.
	 */
	class ActivityFromJS {
		@JavascriptInterface
		public void initSensor() {
			isSensor = true;
		}
	}
	
	/**
	 * Interface fields are implicitly static final, so these values work as switch case labels.
	 */
	public interface LANDING_TYPES {
		public static int WEB = 0;
		public static int VIDEO = 1;
		public static int FULLSCREEN_IMAGE = 2;
		public static int FULLSCREEN_VIDEO = 3;
	}
	
	/**
	 * Creates at most one SensorInfo, bound to the given WebView; later calls while one exists do
	 * nothing.
	 */
	private void reqiSensor( WebView webview ) {
		if ( webview == null || mSensor != null ) {
			return ;
		}
		
		mSensor = new SensorInfo( this, webview ) ;
	}
	
	/**
	 * Stops the sensor and clears both the instance and the flag, so a later page must request it
	 * again.
	 */
	private void unreqiSensor() {
		if ( mSensor != null ) {
			mSensor.unreqiSensor() ;
			mSensor = null ;
			isSensor = false ;
		}
	}
	
	/**
	 * Slides the view up from one own height below its place into place; fillAfter keeps it at the
	 * end position.
	 */
	protected Animation getAnimation() {
		TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		
		anim.setDuration(Utils.ANI_DURATION_SHORT);
		anim.setFillAfter(true);
		return anim;
	}
	
	/**
	 * @{ VideoView 구현
	 */
	public void onPrepared(MediaPlayer mp) {
		// 재생 할, duration, positon... 등의 정보를 모두 초기화 한다.
		mDuration = 0;
		mLastPosition = 0;
		
		// Hides the loading spinner now that the stream is ready.
		if (mProgressBar != null) {
			ProgressBar progress = mProgressBar.get();
			if (progress !=  null) {
				progress.setVisibility(ProgressBar.GONE);
			}
		}
		
		VideoView videoView = mVideoView.get();
		if (videoView != null) {
			// The duration is stored in seconds to match the seconds used by the banner timing.
			mDuration = videoView.getDuration() / 1000;
			videoView.start();
		}
		
		// Starts the position polling chain; handler is null if the screen is already closing.
		if(handler != null) handler.sendEmptyMessage(MSG_CURRENT_POSITION);
	}
	/**
	 * @} VideoView 구현
	 */

	public void onAdStatus(int status) {
		// OK, requesting and invisible keep the screen and hide the spinner, which is a no-op on
		// the fullscreen screen where no spinner exists; any other status closes it.
		switch(status) {
		case AdStateManage.AD_OK:
		case AdStateManage.AD_REQUESTING:
		case AdStateManage.AD_INVISIBLE:
			if (mProgressBar != null) {
				ProgressBar progress = mProgressBar.get();
				if (progress !=  null) {
					progress.setVisibility(ProgressBar.GONE);
				}
			}
			break;
		default:
			onBackPressed();
			break;
		}
	}

	/**
	 * Empty callbacks exist only to satisfy OnAdListener.
	 */
	public void onFailedToReceiveAd(LGUDMPAdView adView) {
	}

	public void onNewAd(LGUDMPAdView adView, boolean bFirst) {
		// RESULT_OK is set only for ads after the first one; onBackPressed sets it again on exit.
		if (!bFirst) {
			setResult();
		}
	}

	public void onReceiveAd(LGUDMPAdView adView) {
	}

	public void onChargeInfo(LGUDMPAdView adView, boolean isFree) {
	}

	/**
	 * Shared by the close button and any other view that registers this activity as click
	 * listener.
	 */
	public void onClick(View v) {
		onBackPressed();
	}

	/**
	 * Hides the ad view before closing so it is not drawn during the finish.
	 */
	public void onCloseAd(LGUDMPAdView adView) {
		adView.setVisibility(RelativeLayout.GONE);
		onBackPressed();
	}

	/**
	 * Forwards the click to the caller's listener, returns the listener to the static slot and
	 * clears the instance field so onBackPressed does not also send onCloseAd; exceptions are
	 * swallowed, and with no listener the click does nothing here.
	 */
	public void onClickAd(LGUDMPAdView adView) {
		try {
			if(mFullscreenAdListener != null) {
				mFullscreenAdListener.onClickAd(adView);
				setFullscreenAdListener(mFullscreenAdListener);
				mFullscreenAdListener = null;
				onBackPressed();
			}
		} catch (Exception e) {
		}
	}

	public void onOpenAd(LGUDMPAdView adView) {
	}

	public void onStartVideoAd(LGUDMPAdView adView) {
	}

	public void onFinishVideoAd(LGUDMPAdView adView) {
	}

	private void setResult() {
		setResult(Activity.RESULT_OK);
	}
	
	@Override
	protected void onDestroy() {
		// Stops polling so no tick touches views of a destroyed activity.
		if(handler != null) handler.removeMessages(MSG_CURRENT_POSITION);
		// Cleanup and logging run only when the activity is really finishing, not when it is
		// recreated.
		if(this.isFinishing()) {
			if(web != null) {
				web.destroy();
				web = null;
			}
			if(_adView != null) {
				_adView.destroy();
			}
			
			// VideoView 종료될때 LOG전송
			if(!TextUtils.isEmpty(mLogUrl)) {
				// mLogUrl is only set in _initVideo after mVideoView is assigned, so the reference
				// exists on this path.
				VideoView videoView = mVideoView.get();
				if (videoView != null) {
					// The furthest position reached is formatted by convertPlayTime and appended
					// as a playTime query parameter.
					String sVal = Utils.convertPlayTime(mLastPosition);
					mLogUrl = new StringBuilder(mLogUrl).append("&playTime=").append(sVal).toString();
					
					action actionItem = new toLog(mLogUrl);
					actionItem.execute(videoView);
				}
			}
			
		}
		super.onDestroy();
	}

	/**
	 * The screen closes as soon as playback ends.
	 */
	public void onCompletion(MediaPlayer mp) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Polling is stopped and the sensor released before finishing; exceptions from the
		// listener are ignored so finish still runs.
		try {
			if(handler != null) {
				handler.removeMessages(MSG_CURRENT_POSITION);
				handler = null;
			}
			
			unreqiSensor() ;
			
			if(mFullscreenAdListener != null) {
				mFullscreenAdListener.onCloseAd(_adView);
			}
		} catch (Exception e) {
			
		}
		
		// Every exit reports RESULT_OK to the caller.
		setResult();
		finish();
	}
	
	/**
	 * Any player error closes the screen; returning false lets the player also report completion,
	 * which again leads to onBackPressed.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		PhoneManager.Debug(TAG, "MediaPlayer - onError");
		onBackPressed();
		return false;
	}
	
	private static final int PROGRESS_DIALOG = 101;
	/**
	 * Starts empty, so hideProgress before any dialog exists does nothing.
	 */
	protected SoftReference<ProgressDialog> mProgressDlg = new SoftReference<ProgressDialog>(null);
	/**
	 * Only PROGRESS_DIALOG builds a dialog; other ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id)
        {
	        case PROGRESS_DIALOG:
	            {
	                final ProgressDialog pd = new ProgressDialog(this);
	                dialog = pd;
	                mProgressDlg = new SoftReference<ProgressDialog>(pd);
	            }
	            break;
	        default:
	            break;
        }
        return dialog;
    }
	
	/**
	 * removeDialog drops the cached dialog so the next showDialog builds a new one, and clearing
	 * the reference makes repeated calls, such as progress over 70 followed by onPageFinished, do
	 * nothing.
	 */
	protected void hideProgress() {
	        ProgressDialog dlg = mProgressDlg.get ();
	        if ( dlg != null )
	        {
	            dlg.dismiss();
	            removeDialog(PROGRESS_DIALOG);
	            if (mProgressDlg != null)
	                mProgressDlg.clear ();
	        }
	    }
	
	    /**
	     * Does nothing when no progress dialog is currently held.
	     */
	    protected void setProgressMsg(String message)
	    {
	        ProgressDialog dlg = mProgressDlg.get();
	        if ( dlg != null )
	        {
	            dlg.setMessage(message);
	        }
	    }
}
