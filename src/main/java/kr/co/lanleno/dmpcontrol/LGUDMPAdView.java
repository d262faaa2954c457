/*
 * Shows rotating ads in a RelativeLayout: an ad is fetched for the slot on a worker thread,
 * wrapped in an LGUDMPAdContainer on the handler thread and swapped in with a fade or a view
 * change. The containers report page results back through _adWebViewResult; onComplete calls
 * activateAdView, which starts the timer in manageAdTimer, and an AD_START message on mHandler
 * calls requestAd again. isProcessing and processingTime keep requests from overlapping, while
 * adContainer, oldAd and mWebview track the shown and outgoing ad. adInterval holds the next delay
 * in milliseconds and is shortened to the time left when the window loses focus. Each status goes
 * into the per-slot AdStateManage and reaches the listener as a MESSAGE_AD_STATE message, and the
 * device id is kept both in an external-storage file and in preferences.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdInfoLog;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.BannerRotateAnimation;
import kr.co.lanleno.dmpcontrol.util.ExtraObj;
import kr.co.lanleno.dmpcontrol.util.SensorInfo;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class LGUDMPAdView extends RelativeLayout {

	private static final String TAG = "LGUDMPAdView";
	private static final boolean VIEW_DEBUG = false;

	/**
	 * Fade length in milliseconds; the rotate animation uses half of it, 250 ms.
	 */
	private static final int ANIMATION_DURATION = 500;
	/**
	 * Fraction of the view width used as rotation depth, e.g. width 720 gives a depth of 288.
	 */
	private static final float ANIMATION_Z_DEPTH = 0.4f;

	/**
	 * Floor in milliseconds that getRemainTime returns when little time is left or the ad was
	 * clicked.
	 */
	private static final int MINIMUM_INTERVAL = 200;
	/**
	 * Folder under the external storage root; FILE_DEVICE_ID is the file inside it that holds the
	 * device id on its first line.
	 */
	private static final String FOLDER_DEVICE_ID = "UAD";
	private static final String FILE_DEVICE_ID = "uadInfo";

	private String deliveryURL;

	private String slotID;

	/**
	 * Seconds; multiplied by 1000 it becomes the default delay of 20000 ms whenever adInterval is
	 * not set.
	 */
	private final int AD_RETRY_TIME = 20;
	private final int AD_START_RETRY_TIME = 20;
	/**
	 * Caps the delayed retries setRetry schedules while no container is shown; onComplete resets
	 * the count to 0.
	 */
	private final int AD_START_RETRY_MAX = 3;

	/**
	 * Current container; null until the first ad is added, and reset by a hide, by destroy and by
	 * onError (to oldAd).
	 */
	private LGUDMPAdContainer adContainer;
	/**
	 * Created on the first free ad in showPublisherAdView and given the same callback object.
	 */
	private PublisherAdManager mPublisherAdManager;

	/**
	 * Copied onto each ad element before its container is built; addCloseBtn reads it back from
	 * the element.
	 */
	private boolean bShowColseButton = false;
	/**
	 * When true, manageAdTimer never schedules AD_START, so new ads come only from explicit
	 * requests.
	 */
	private boolean bIgnoreInterval = false;
	/**
	 * Delay in milliseconds before the next AD_START; 0 means not set yet and is replaced by the
	 * 20000 ms default.
	 */
	private int adInterval = 0;
	/**
	 * Used both as the close button's view id and as the handler message that closes the view.
	 */
	private static final int CLOSE_ID = 102;

	/**
	 * Number of start retries scheduled while nothing is shown; while it is above 0, requestAd
	 * ignores the busy flag.
	 */
	private int StartRetryCnt = 0;
	/**
	 * Fullscreen ads get MATCH_PARENT layout and the large progress bar, and free ads skip the
	 * publisher path.
	 */
	private boolean isFullscreen = false;
	private LGUDMPConnectReceiver connectReceiver;
	/**
	 * True while a default page is shown; the end of its fade-in clears it and requests a real ad.
	 */
	boolean isDefaultAd = false;

	private OnAdListener adlistener;
	/**
	 * Updated by LGUDMPConnectReceiver; requestAd reads it to decide between a request and a
	 * retry.
	 */
	private boolean networkConnected = false;
	/**
	 * Set once by LoamingChk in the constructors; while true, requestAd does nothing.
	 */
	private boolean loaming = false;
	/**
	 * Set by destroy and cleared by requestAd; the callbacks and posted runnables check it before
	 * acting.
	 */
	private boolean isDestroyed = false;
	private boolean houseAD;
	/**
	 * True when a new ad arrives with no current container; activateAdView then fades in instead
	 * of swapping.
	 */
	private boolean firstAd;
	private int textColor, backgroundColor;
	/**
	 * Time the timer was last scheduled; 0 means getRemainTime has nothing to measure.
	 */
	private long startTime = 0;
	/**
	 * Sent with every request; loaded by getDeviceId and filled from the server answer by
	 * setDeviceId.
	 */
	private String deviceId = "";
	public static int DEFAULT_TEXT_COLOR = Color.WHITE;
	public static int DEFAULT_BACKGROUND_COLOR = 0;

	/**
	 * Previous container, kept attached until ChangeViews removes it, or restored as current by
	 * onError.
	 */
	private LGUDMPAdContainer oldAd = null;
	/**
	 * Weak so that the bar does not outlive the container it was added to.
	 */
	private WeakReference<ProgressBar > mProgressBar = null;
	/**
	 * Web view of the ad on screen; it is destroyed when a different one replaces it.
	 */
	private WebView mWebview = null;
	/**
	 * At most one SensorInfo exists at a time; reqiSensor creates it and unreqiSensor releases it.
	 */
	private SensorInfo mSensor = null;
	
	public LGUDMPAdView(Context context) {
		this(context, null);
	}

	public LGUDMPAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The roaming check and the receiver come first, then the attributes, read under the app's own
	 * package namespace, and the colors and slot. The device id is read before requestAd because
	 * the worker thread sends it. Locals shadow the fields of the same names; the setters below
	 * copy them in.
	 */
	public LGUDMPAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(false);
		int textColor = DEFAULT_TEXT_COLOR;
		int backColor = DEFAULT_BACKGROUND_COLOR;
		String _slotID = "";
		String _defaultAdPath = null;
		boolean houseAD = false;
		
		LoamingChk(context);
		
		networkConnected = true;
		connectReceiver = new LGUDMPConnectReceiver();
		connectReceiver.register();
		if (attrs != null) {
			String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
			
			deliveryURL = attrs.getAttributeValue(namespace, "deliveryURL");
			_slotID = attrs.getAttributeValue(namespace, "slotID");			
			houseAD = attrs.getAttributeBooleanValue(namespace, "houseAD", false);
			textColor = attrs.getAttributeUnsignedIntValue(namespace, "textColor", DEFAULT_TEXT_COLOR);				
			backColor = attrs.getAttributeUnsignedIntValue(namespace, "backgroundColor", DEFAULT_BACKGROUND_COLOR);				
			bIgnoreInterval = attrs.getAttributeBooleanValue(namespace, "ignoreInterval", false);
			bShowColseButton = attrs.getAttributeBooleanValue(namespace, "closeButton", false);		
			_defaultAdPath = attrs.getAttributeValue(namespace, "defaultAdPath");
			
			PhoneManager.Debug(TAG, String.format("deliveryURL:%s", deliveryURL));
			PhoneManager.Debug(TAG, String.format("slotID:%s", _slotID));
			PhoneManager.Debug(TAG, String.format("houseAD:%s", houseAD));
			PhoneManager.Debug(TAG, String.format("textColor:%x", textColor));
			PhoneManager.Debug(TAG, String.format("backColor:%x", backColor));
			PhoneManager.Debug(TAG, String.format("ignoreInterval:%s", bIgnoreInterval));
			PhoneManager.Debug(TAG, String.format("closeButton:%s", bShowColseButton));
			PhoneManager.Debug(TAG, String.format("defaultAdPath:%s", _defaultAdPath));
		}
		setTextColor(textColor);
		setBackgroundColor(backColor);
		// An empty slot leaves slotID unset, so requestAd returns at once without a status.
		if (!TextUtils.isEmpty(_slotID)) {
			setSlotID(_slotID);
		}
		setHouseAD(houseAD);
		
		getDeviceId();
		
		// Either requests an ad now or shows the default page, whose fade-in end starts the first
		// request.
		if(TextUtils.isEmpty(_defaultAdPath)) {
		
			requestAd();
		} else {
			isDefaultAd = true;
			setDefaultAdPath(_defaultAdPath);
		}
	}

	/**
	 * Programmatic fullscreen form: it forces the close button, blocks focus for descendants and
	 * ignores the interval, so no timer refresh ever runs. The later setBackgroundColor(bColor)
	 * replaces the 0 set first.
	 */
	public LGUDMPAdView(Context context, int defStyle, 
						int tColor, int bColor, 
						String sID, boolean hADFlg, String dUrl, String defAdUrl) {
		super(context, null, defStyle);
		setClickable(false);
		setFocusable(false);
		LoamingChk(context);
		
		networkConnected = true;
		
		connectReceiver = new LGUDMPConnectReceiver();
		connectReceiver.register();
		
		bShowColseButton = true;
		
		setCloseButton(true);
		setFocusable(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setClickable(false);
		setIgnoreInterval(true);
		setBackgroundColor(0);
		
		setFullscreen(true);
		
		setTextColor(tColor);
		setBackgroundColor(bColor);
		
		if (!TextUtils.isEmpty(sID))
			setSlotID(sID);
		
		setHouseAD(hADFlg);
		setDeliveryURL(dUrl);
		getDeviceId();
		
		if(TextUtils.isEmpty(defAdUrl)) {
		
			requestAd();
		} else {
			isDefaultAd = true;
			setDefaultAdPath(defAdUrl);
		}
	}
	
	/**
	 * Builds a container without an ad element, 50 dp tall and centered, loads htmlUrl into its
	 * web view and adds a progress bar. Any exception is only logged, leaving the view without a
	 * container.
	 */
	public void setDefaultAdPath(String htmlUrl) {
		
		try {
			LGUDMPAdContainer newAdContainer = new LGUDMPAdContainer(null, getContext(), _adWebViewResult);
			newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.PixelFromDP(getContext(), 50)));

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.PixelFromDP(getContext(), 50));
			params.addRule(CENTER_IN_PARENT);
			
			defaltWebView(htmlUrl, newAdContainer, params);
			
			addView(newAdContainer, params);
			initProgressBar(newAdContainer);
			
			adContainer = newAdContainer;
		
		} catch(Exception e) {
			PhoneManager.Debug(TAG, e.toString());
		}
	}
			
	/**
	 * Set by the worker thread when a request goes on; cleared in the UI post's finally, in
	 * onComplete, in onError, on an invalid creative id and by destroy.
	 */
	private AtomicBoolean isProcessing = new AtomicBoolean(false);
	/**
	 * Stamped when the UI stage ends; a request within minTimeCap ms afterwards is dropped, e.g.
	 * stamped at 5000 and requested at 5800 gives 800 ≤ 1000, so it is skipped.
	 */
	private long processingTime = 0;
	private long minTimeCap = 1000;
	
	/**
	 * Runs the checks on the calling thread, does the network request on a new thread and posts
	 * all view work to mHandler. A new container reports back through _adWebViewResult. The next
	 * request comes from the timer or from setRetry.
	 */
	public void requestAd() {
		// Double negative: returns when the slot is empty, without a status, unlike isSlotEmpty.
		if (!TextUtils.isEmpty(getSlotID()) == false) {
			return;
		}
		
		// Clears the destroyed flag, so a request after destroy goes ahead.
		isDestroyed = false;
					
		
		if(loaming) {
			return;
		}
		
		// Offline: a network status is reported and setRetry schedules a later attempt; no thread
		// is started.
		if (!networkConnected)
		{
			sendAdStatus(getSlotID(), AdStateManage.AD_NETWORK_ERROR);
			setRetry();
			return;
		}
		
		final Thread thread = new Thread() {
			@Override
			public void run() {
				PhoneManager.Debug(TAG, "isProcessing check : " + isProcessing.get() + " , " + StartRetryCnt + " , " +(System.currentTimeMillis() - processingTime));
				// Skip when the last one ended too recently or a request is already running (outside
				// retries); only a request that goes on marks the view busy
				if((System.currentTimeMillis() - processingTime <= minTimeCap) || (isProcessing.getAndSet(true) && StartRetryCnt == 0)) {
					PhoneManager.Debug(TAG, "isProcessing passed");
					return;
				}
				
				if(isSlotEmpty()) {
					return;
				}
				
				sendAdStatus(slotID, AdStateManage.AD_REQUESTING);
				
				// Blocking call that returns null when no ad came; the null path below reports the
				// slot's stored status.
				final LGUDMPAdElem newAd = LGUDMPAdRequester.requestAd(getContext(), deliveryURL, slotID, houseAD, deviceId);
				
				// Frequency, click-limit and retargeting data are stored before the ad is shown.
				if(newAd != null) {
					String crtvID = newAd.getContent().get("crtvID");
					boolean validCrtvID = AdInfoLog.isValidCrtvInfo(getContext(), crtvID);
					
					// An invalid creative id shows nothing. The slot's stored status is reported
					// again, the busy flag is cleared and a retry is scheduled.
					if(!validCrtvID) {
						sendAdStatus(slotID, AdStateManage.getInstance(slotID).getError());
						isProcessing.set(false);
						
						setRetry();
						return;
					}				
					
					String frequency = newAd.getContent().get("frequency");
					String illegalclick = newAd.getIllegalClick();
					String belimit = newAd.getBelimit();
					String bclimit = newAd.getBclimit();
					String retargetYn = newAd.getContent().get("retargetYn");
					String resetCycle = newAd.getResetCycle();							
					
					// Keyed by the id that the server answered with, which clicks read (the first
					// request goes out before any id is stored)
					AdInfoLog.saveIllegalClickInfo(getContext(), newAd.getDeviceId(), illegalclick, belimit, bclimit);
					AdInfoLog.saveRetargetingInfo(getContext(), crtvID, resetCycle, frequency, retargetYn);
					AdInfoLog.viewAd(getContext(), crtvID, newAd.getDeviceId());			
				}
	
				// View work must run on the handler's thread, so everything from here on is
				// posted.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							if (newAd != null) {
								try {
									newAd.setCloseButton(bShowColseButton);
									newAd.setNotifyHandler(mHandler);
									// setDeviceId keeps an id that is already stored, so only the
									// first answer is saved.
									setDeviceId(newAd.getDeviceId());
									
									// Read before adContainer is replaced below; activateAdView
									// uses it to pick a fade or a swap.
									firstAd = (adContainer == null);
									
									// super.getVisibility bypasses the override, which reports
									// GONE while there is no container, so the new container takes
									// the view's real visibility.
									int visibility = LGUDMPAdView.super.getVisibility();

									LGUDMPAdContainer newAdContainer = new LGUDMPAdContainer(newAd, getContext(), _adWebViewResult);
									if (isFullscreen) {
										newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
									} else {
										// A container that set its own params keeps them;
										// otherwise it wraps its content.
										LayoutParams params = (LayoutParams) newAdContainer.getLayoutParams();
										if (params == null) {
											newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
										}
									}
									newAdContainer.setBackgroundColor(getBackgroundColor());
									newAdContainer.setTextColor(getTextColor());
									newAdContainer.setVisibility(visibility);
									newAdContainer.setFocusable(false);
									newAdContainer.setFocusableInTouchMode(false);
	
									// The listener calls are posted so they run after this block;
									// onChargeInfo fires only when IsFree is 0 or more, with true
									// for 1.
									if (adlistener != null) {
										try {
											post(new Runnable() {
												@Override
												public void run() {
													int IsFree = newAd.getIsFree();
													if (IsFree > -1 && adlistener != null) {
														adlistener.onChargeInfo(LGUDMPAdView.this, IsFree == 1);
													}
													
													if(adlistener != null) {
														adlistener.onNewAd(LGUDMPAdView.this, firstAd);
													}
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// The container was built with _adWebViewResult, so its load
									// outcome comes back through onComplete, onError or
									// onChangeAd.
									newAdContainer.getDispView().lateInit(LGUDMPAdView.this, newAdContainer);
							
									// The outgoing container loses its sensor and stays attached
									// as oldAd until ChangeViews runs.
									if(adContainer != null) {
										unreqiSensor();
										
										adContainer.removeBefore(LGUDMPAdView.this);
									}
	
									
									LayoutParams params = (LayoutParams)newAdContainer.getLayoutParams();
									params.addRule(CENTER_IN_PARENT, TRUE);
									
									LGUDMPAdView.this.addView(newAdContainer, params);
									// Only the first ad gets a progress bar, and not a video ad; a
									// later ad keeps the old one on screen until the swap.
									if(firstAd) {
										if (newAdContainer.getAdElem().getAdType() != adInfo.CONTENT_TYPE.VIDEO) {
											initProgressBar(newAdContainer);
										}
									} else {
										oldAd = adContainer;
									}
									
									// Becomes current before its page has loaded; onError rolls
									// back to oldAd.
									adContainer = newAdContainer;
								} catch (Exception e) {
									PhoneManager.Debug(TAG, e.toString());
								}
								
							} else {
								// No ad: the slot's stored status is reported and setRetry
								// schedules another attempt.
								try{Thread.sleep(1000);}catch(Exception e){}
								sendAdStatus(slotID, AdStateManage.getInstance(slotID).getError());
								setRetry();
							}
						}catch(Exception e) {
							e.printStackTrace();
						}finally {
							// Starts the minTimeCap window for the next request.
							processingTime = System.currentTimeMillis();
							isProcessing.set(false);
						}
						
					}
				});
			}
		};
		
		thread.start();
	}
	
	/**
	 * Fetches an ad without showing it. The listener hears onNewAd when one arrives, or the
	 * status and onFailedToReceiveAd as in requestAd.
	 */
	public void requestElem() {
		// Fetches without any busy or time check and without touching containers; an empty slot is
		// reported by isSlotEmpty.
		if(isSlotEmpty()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				sendAdStatus(slotID, AdStateManage.AD_REQUESTING);
				final LGUDMPAdElem newAd = LGUDMPAdRequester.requestAd(getContext(), deliveryURL, slotID, houseAD, deviceId);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(newAd != null) {
							setDeviceId(newAd.getDeviceId());
							if(adlistener != null) adlistener.onNewAd(LGUDMPAdView.this, true);
						} else {
							sendAdStatus(slotID, AdStateManage.getInstance(slotID).getError());
							FailedToReceiveAd();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Creates a sensor only when none exists and the current container says it uses one.
	 */
	private void reqiSensor(final WebView webview) {
		if(adContainer != null && webview != null && mSensor == null) {
			if(!adContainer.UseSensor(this)) return;
			mSensor = new SensorInfo(getContext(), webview);
		}
	}
	
	private void unreqiSensor() {
		if(mSensor != null) {
			mSensor.unreqiSensor();
			mSensor = null;
		}
	}
	
	/**
	 * One callback object is shared by every container and by the publisher manager.
	 */
	private AdWebViewResult _adWebViewResult = new AdWebViewResult() {
		@Override
		public void onComplete(final LGUDMPAdContainer newAdContainer, final WebView webview) {
			try {
				int IsFree = newAdContainer.getAdElem().getIsFree();
				PhoneManager.Debug("LOG", "IsFree = " + IsFree);
				// A free ad outside fullscreen goes to the publisher manager; otherwise any
				// publisher view is removed, the retry count reset and the ad activated.
				if(IsFree == 1 && !isFullscreen) {
					showPublisherAdView(newAdContainer, webview);
				}else {
					if(mPublisherAdManager != null) {
						mPublisherAdManager.removeAdView();
					}
					StartRetryCnt = 0;
					setOnWebViewTouchListener(newAdContainer, webview);
					activateAdView(newAdContainer, webview);
				}
				
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				isProcessing.set(false);
			}
			
			// Status 0 is reported after either path, also when the block threw.
			sendAdStatus(slotID, 0);
		}
		
		
		@Override
		public void onDismissProgress() {
			setProgressBar_Gone();
		}
		
		@Override
		public void onChangeAd(LGUDMPAdContainer newAdContainer, WebView webview) {
			if(webview != null) {
				setOnWebViewTouchListener(newAdContainer, webview);
				activateAdView(newAdContainer, webview);
				Toast.makeText(getContext(), "LG UPLUS AD", Toast.LENGTH_LONG).show();
			} else {
				requestAd();
			}
			
		}
		
		@Override
		public void onError(LGUDMPAdContainer newAdContainer, WebView webview, int errorCode) {
			// The busy flag is cleared before the destroyed check, so a later requestAd is never
			// blocked by a failed load. The failed container is removed and the previous one
			// becomes current again (none when nothing was shown).
			isProcessing.set(false);
			if(isDestroyed) return;
			setDpEvent();
			
			setProgressBar_Gone();
			
			if(newAdContainer != null) {
				LGUDMPAdView.this.removeView(newAdContainer);
				adContainer = oldAd;
			}
			
			WebView_Destroy(webview);
			
			sendAdStatus(getSlotID(), AdStateManage.AD_NETWORK_ERROR);
			setRetry();
		}
	};
	/**
	 * The manager is created only once and then reused for each free ad.
	 */
	private void showPublisherAdView(final LGUDMPAdContainer newAdContainer, final WebView webview) {
		if(mPublisherAdManager == null) {
			PhoneManager.Debug("LOG", "mPublisherAdManager IS NULL");
			mPublisherAdManager = new PublisherAdManager(_adWebViewResult);
		}
		
		mPublisherAdManager.addAdView(newAdContainer, webview);
	}
	
	/**
	 * The first ad fades in the whole view; a later one is made visible and ChangeViews is posted
	 * to remove the old one. The interval comes from the ad, e.g. 30 gives 30000 ms, and the timer
	 * starts only when the view reports VISIBLE. The listener call and sensor setup are posted so
	 * they run after this message.
	 */
	private void activateAdView(final LGUDMPAdContainer newAdContainer, final WebView webview) {
		
		if(firstAd) {
			applyFadeIn(webview);
		}else {
			newAdContainer.setVisibility(View.VISIBLE);
			webview.setVisibility(View.VISIBLE);
			post(new ChangeViews(newAdContainer, webview));
		}

		adInterval = newAdContainer.getAdElem().getInterval() * 1000;
		PhoneManager.Debug(TAG, "adInterval:" + adInterval );
		
		if(getVisibility() == View.VISIBLE) {
			manageAdTimer(true);
		}
		
		unreqiSensor();
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(adlistener != null) adlistener.onReceiveAd(LGUDMPAdView.this);
				reqiSensor(webview);
			}
		});
		
		addCloseBtn(newAdContainer);
		setDpEvent();
	}

	/**
	 * The listener returns false, so the web view still gets every event.
	 */
	private void setOnWebViewTouchListener(final LGUDMPAdContainer newAdContainer,WebView webview) {
		webview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PhoneManager.Debug("LOG", "onreceivedad onTouch");

				int posix = (int) event.getX();
				int posiy = (int) event.getY();
				int vieww = newAdContainer.getWidth();
				int viewh = newAdContainer.getHeight();

				// Nothing happens on press; only the release is measured.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Count the click only when released inside the ad area
					if ((posix > 0 && posix < vieww) && (posiy > 0 && posiy < viewh)) {
						// Bounds use the new container's size, e.g. 720 by 100: a release at (50,
						// 99) counts, one at (50, 100) or x = 0 does not. The click goes to the
						// current container, with its state read by device id.
						String uuid =  adContainer.getAdElem().getDeviceId();
						int stClick = AdInfoLog.getClickState(adContainer.getContext(), uuid);
						PhoneManager.Debug("LOG", "AndroidFromJS stClick = " + stClick);
						adContainer.getAdElem().clicked(adContainer, adContainer.getDispView(), stClick);
						if (adlistener != null) adlistener.onClickAd(LGUDMPAdView.this);
						if (adlistener != null) adlistener.onOpenAd(LGUDMPAdView.this);
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Forwards to the current container; without one it does nothing.
	 */
	private void setDpEvent() {
		if (adContainer != null) {
			adContainer.setDpEvent();
		}
	}
	
	
	/**
	 * Returns when the element has no close flag or the image stream cannot be opened. The button
	 * sits top right, with a 32 px top margin below API 9. Press and release change its alpha
	 * without consuming the event, so the click still fires and posts CLOSE_ID.
	 */
	private void addCloseBtn(LGUDMPAdContainer adContainer) {
		PhoneManager.Debug("LOG", "isCloseButton = " + adContainer.getAdElem().isCloseButton());
		if(!adContainer.getAdElem().isCloseButton()) return;
		
		InputStream img = null;
		try {
			img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_close.png");
    	}catch(Exception e) { return;}
		
		ImageView btnClose = Utils.addCloseBtn(adContainer, img);
		if(btnClose != null) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);					
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				params.topMargin = 32;
			}
			adContainer.addView(btnClose, params);
			adContainer.setBackgroundColor(getBackgroundColor());
			btnClose.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
			btnClose.setId(CLOSE_ID);
			btnClose.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						ImageView i = (ImageView)v;
						i.setAlpha(Utils.CLOSE_ALPHA_PRESS);
					}else if(event.getAction() == MotionEvent.ACTION_UP) {
						ImageView i = (ImageView)v;
						i.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
					}
					return false;
				}
			});
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(CLOSE_ID);
				}
			});
		}
	}
	
	
	/**
	 * Handled by mHandler as a no-op.
	 */
	private static final int ANIMATION_CHANGE_VIEW = 105;
	
	/**
	 * The listener always hears a failure first. With nothing shown, at most AD_START_RETRY_MAX
	 * delayed AD_START messages follow: with adInterval 0 each waits 20000 ms, and after the third
	 * none is scheduled until onComplete resets the count. With an ad shown, the timer restarts
	 * and the current ad stays.
	 */
	private void setRetry() {
		FailedToReceiveAd();
		
		if(adContainer == null && mHandler != null) {
			mHandler.removeMessages(AD_START);
			if(StartRetryCnt < AD_START_RETRY_MAX) {
				StartRetryCnt++;
				if(adInterval <= 0) adInterval = AD_RETRY_TIME * 1000;					
			
				mHandler.sendEmptyMessageDelayed(AD_START, adInterval);					
			}		
		}else {
			if(adInterval <= 0) adInterval = AD_RETRY_TIME * 1000;		
			manageAdTimer(true);
			setDpEvent();
		}
		
	}

	/**
	 * Exceptions from destroy are swallowed; the null assignment only clears the parameter.
	 */
	private void WebView_Destroy(WebView webview) {
		if(webview != null) {
			try {
				webview.destroy();
			}catch(Exception e) {}
			webview = null;
		}
	}
	
	/**
	 * Hides the progress bar and destroys the previous shown web view if it is a different one.
	 * The whole view then animates its alpha from 0 to 1 over 500 ms and holds the end state.
	 */
	private void applyFadeIn(final WebView webview) {
		setProgressBar_Gone();
		webview.setVisibility(View.VISIBLE);
		if(mWebview != webview) WebView_Destroy(mWebview);
		mWebview = webview;
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.startNow();
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
			

			@Override
			public void onAnimationEnd(Animation animation) {
			
				// After the default ad is shown, fetch a real one
				if(isDefaultAd) {
					isDefaultAd = false;
					
					requestAd();
				}
				
			}
		});
		startAnimation(animation);
		
	}
	
	
	/**
	 * Turns the view from 0 to -90 degrees around its center in 250 ms, e.g. width 720 and height
	 * 100 give a center of (360, 50) and a depth of 288, then shows the web view and posts the
	 * swap.
	 */
	private void applyRotate(final LGUDMPAdContainer newAd, final WebView webview) {
		
		newAd.setVisibility(View.VISIBLE);
		
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		final float zDepth = ANIMATION_Z_DEPTH * getWidth();

		final BannerRotateAnimation rotation = 
				new BannerRotateAnimation(0, -90, centerX, centerY, zDepth, true);
		
		rotation.setDuration(ANIMATION_DURATION / 2);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				webview.setVisibility(View.VISIBLE);
		LGUDMPAdView.this.post(new ChangeViews(newAd, webview));


			}
		});

		startAnimation(rotation);
	}
	
	/**
	 * Runs on the view's thread: it hides the old container before removing it, destroys the
	 * previous web view and records the new one as shown.
	 */
	private final class ChangeViews implements Runnable {
		private LGUDMPAdContainer newAd;
		private WebView webview;
		
		public ChangeViews(final LGUDMPAdContainer newAd, final WebView webview) {
			this.newAd = newAd;
			this.webview = webview;
		}
		
		@Override
		public void run() {
			if(oldAd != null) {
				oldAd.setVisibility(View.GONE);
			}
			
			WebView_Destroy(mWebview);
			mWebview = webview;
			newAd.setVisibility(View.VISIBLE);			
			
			if(oldAd != null) {
				LGUDMPAdView.this.removeView(oldAd);
				oldAd = null;
			}
		}

	}
	
	/**
	 * Fullscreen uses the default bar and other layouts the small one; the bar is 100 px tall and
	 * centered in the container.
	 */
	private void initProgressBar(LGUDMPAdContainer newAdContainer) {
		ProgressBar progress;
		if (isFullscreen) {
			progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
		} else {
			progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		}
		mProgressBar = new WeakReference<ProgressBar>(progress);
		
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, 100);
		params1.addRule(CENTER_IN_PARENT, TRUE);
		newAdContainer.addView(progress, params1);
		
	}
	
	/**
	 * Does nothing when the bar was never made or has already been collected.
	 */
	private void setProgressBar_Gone() {
		if(mProgressBar != null) {
			ProgressBar progress = mProgressBar.get();
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Clears the slot's shared state, stops the timer, unregisters the receiver and releases the
	 * sensor.
	 */
	private void finalizeAd() {
		AdStateManage.clear(getSlotID());
		manageAdTimer(false);
		connectReceiver.unregister();
		unreqiSensor();
	}
	
	/**
	 * Marks the view destroyed first, so pending callbacks bail out, then stops everything and
	 * removes all child views. The container and web view are released in a posted runnable. The
	 * listener is cleared only when a container still exists at that point.
	 */
	public void destroy() {
		
		isProcessing.set(false);
		isDestroyed = true;
		finalizeAd();
		if(mWebview != null) {
			try {
				mWebview.clearCache(true);
				mWebview.clearHistory();
			}catch(Exception e) {}
		}
		if(mPublisherAdManager != null) {
			mPublisherAdManager.destroy();
		}
		this.removeAllViews();
    	new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(adContainer != null) {
					int nSize = adContainer.getChildCount();
					for(int i=0;i<nSize;i++) {
						View v = adContainer.getChildAt(i);
						PhoneManager.Debug(TAG, i + ":" + v.getContext().getPackageName());
						v = null;
					}
					adContainer.removeAllViews();
					adContainer = null;
					WebView_Destroy(mWebview);
					adlistener = null;
				
				}
			}
    	});
	}
	
	/**
	 * Synchronized on the view. A start schedules one AD_START after adInterval, replacing any
	 * queued one, and records the start time for getRemainTime. The start is skipped when the view
	 * is destroyed or ignoring the interval. With nothing shown and a slot state of AD_NETWORK_OK,
	 * the delay drops to 0 and the request fires at once.
	 */
	private void manageAdTimer(boolean bStart) {
		if (mHandler == null) return;
		if(adInterval == 0) {
			adInterval = AD_RETRY_TIME * 1000;
		}
		
		synchronized (this) {
			if (bStart && adInterval > 0 && isDestroyed == false && bIgnoreInterval == false) {
				
				if(adContainer == null) {
					PhoneManager.Debug(TAG, "getError():" + AdStateManage.getInstance(getSlotID()).getError());
    				if(AdStateManage.getInstance(getSlotID()).getError() == AdStateManage.AD_NETWORK_OK) {
    					adInterval = 0;
    				}
    			}
				
				mHandler.removeMessages(AD_START);
				mHandler.sendEmptyMessageDelayed(AD_START, adInterval);
				initTime();
			}else if( !bStart || adInterval == 0){
				mHandler.removeMessages(AD_START);
			}
		}
	}
	
	/**
	 * Does nothing until an interval is known; it then restores the sensor and restarts the timer
	 * with adInterval, which may hold the remainder saved on focus loss.
	 */
	private void foreg_View() {
		if (adInterval > 0) {
			
			reqiSensor(mWebview);
			
			manageAdTimer(true);
		}
	}
	
	/**
	 * Releases the current container's earlier content and its sensor, then stops the timer.
	 */
	private void backg_View() {
		if(adContainer != null) {
			adContainer.removeBefore(LGUDMPAdView.this);
			unreqiSensor();
		}
		manageAdTimer(false);
	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) foreg_View(); 
		else {
			manageAdTimer(false);
			if (adContainer != null) {
				unreqiSensor();
				adInterval = getRemainTime(adInterval);
			}
		}
	}
	

	/**
	 * Called from onWindowVisibilityChanged, not by the framework's attach.
	 */
	protected void _onAttachedToWindow() {
		foreg_View();
		super.onAttachedToWindow();
	}
	
	protected void _onDetachedFromWindow() {
		backg_View();
		super.onDetachedFromWindow();
	}

	/**
	 * VISIBLE resumes the ad and GONE or INVISIBLE pauses it, before the framework sees the
	 * change.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		switch (visibility) {
			case View.VISIBLE: 
				_onAttachedToWindow();
				break;
			case View.GONE:
			case View.INVISIBLE:
				_onDetachedFromWindow();
				break;
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Reports GONE while no container exists; activateAdView and setVisibility both compare
	 * against this value.
	 */
	public int getVisibility() {
		if (adContainer == null) {
			return View.GONE;
		}
		return super.getVisibility();
	}
	
	/**
	 * Every child gets the new visibility as well as the view itself.
	 */
	public void setVisibility(final int visibility) {
		PhoneManager.Debug("LOG", "LGUDMPAdView setVisibility");
		// Compared with the overridden value, so with no container a request for VISIBLE differs
		// from GONE and goes through.
		final int originalVisiblity = getVisibility();
		PhoneManager.Debug(TAG, "setVisibility >>>>>>> 1");
		if (originalVisiblity != visibility) {
			PhoneManager.Debug(TAG, "setVisibility >>>>>>> 2");
			synchronized (this) {
				final int children = getChildCount();
				for (int i = 0; i < children; i++) {
					final View child = getChildAt(i);
					child.setVisibility(visibility);
				}
				PhoneManager.Debug(TAG, "setVisibility >>>>>>> 3");
				super.setVisibility(visibility);
				// A change to VISIBLE requests an ad, also after a hide that dropped the container
				// (the override then reports GONE), and any non-visible value drops the current
				// container and stops the timer.
				if (visibility == View.VISIBLE) {
					PhoneManager.Debug(TAG, "setVisibility >>>>>>> 4");
					this.requestAd();
				} else {
					PhoneManager.Debug(TAG, "setVisibility >>>>>>> 5");
					manageAdTimer(false);
					this.removeView(adContainer);
					adContainer = null;
					
					invalidate();
				}
			}
		}
		PhoneManager.Debug(TAG, "setVisibility >>>>>>> 6");
	}

	/**
	 * AD_STOP only clears queued AD_START messages.
	 */
	private static final int AD_START = 101;
	private static final int AD_STOP = 104;	

	/**
	 * Bound to the looper of the thread that constructs the view. AD_START requests an ad,
	 * CLOSE_ID hides the view and tells the listener, and MESSAGE_AD_STATE passes arg1 on to
	 * onAdStatus in a further post.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == AD_START){
				mHandler.removeMessages(AD_START);
				requestAd();
			}else if(msg.what == CLOSE_ID) {
				mHandler.removeMessages(AD_START);
				setVisibility(View.GONE);
				if (adlistener != null) {
					try {
						LGUDMPAdView.this.post(new Runnable() {
							@Override
							public void run() {
								if (adlistener != null) {
									adlistener.onFinishVideoAd(LGUDMPAdView.this);
									adlistener.onCloseAd(LGUDMPAdView.this);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (msg.what == AD_STOP) {
				mHandler.removeMessages(AD_START);
			} else if (msg.what == ANIMATION_CHANGE_VIEW) {
			} else if(msg.what == Utils.MESSAGE_AD_STATE) {
				if (adlistener != null) {
					try {
						final int status = msg.arg1;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (adlistener != null) {
									adlistener.onAdStatus(status);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			}
      	}				
   	};
    
	/**
	 * The per-slot status is written at once, also from the worker thread; the listener hears it
	 * later on the handler thread.
	 */
	private void sendAdStatus(String slotID, int nStatus) {
		Message sendMsg = Message.obtain(); 
		sendMsg.what = Utils.MESSAGE_AD_STATE; 
		sendMsg.arg1 = nStatus;
		
		AdStateManage.getInstance(slotID).setError(nStatus);
		
		if(mHandler != null) {
			mHandler.sendMessage(sendMsg);
		}
	}
	


	// Roaming outside Korea disables ad requests
	private void LoamingChk(Context context) {
		// Both conditions are needed: a network country other than "kr" and roaming.
		TelephonyManager m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if((!m_telephonyManager.getNetworkCountryIso().equals("kr"))&&(m_telephonyManager.isNetworkRoaming())){
			loaming = true;
		}
	}
	
	/**
	 * Makes the next timer start fire after 200 ms.
	 */
	public void setInterval_afterLanding() {
		adInterval = 200;
	}
	
	private void initTime() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns the time left of the interval, between MINIMUM_INTERVAL and the interval. For
	 * example, 30000 ms with 12000 ms shown gives 18000. A clicked ad, or a remainder of 200 or
	 * less (negative included), gives 200. startTime is reset, so a second call returns the
	 * interval unchanged.
	 */
	private int getRemainTime(int _adInterval) {
		if(startTime > 0 && adContainer.getAdElem() != null) {
			int viewTime =  (int) (System.currentTimeMillis() - startTime); 
			int remainTime = _adInterval - viewTime;
			PhoneManager.Debug(TAG, "landingTime:" + viewTime + "_remainTime:" + remainTime + "_adInterval:" + _adInterval );
			startTime = 0;
			if(remainTime > MINIMUM_INTERVAL && adContainer.getAdElem().isClicked() == false) {
				return remainTime > _adInterval ? _adInterval : remainTime;
			}else {
				return MINIMUM_INTERVAL;
			}
		}

		return _adInterval;
	}

	/**
	 * Unlike the check in requestAd, this reports a slot error and a failure to the listener.
	 */
	private boolean isSlotEmpty() {
		if(TextUtils.isEmpty(slotID)) {
			sendAdStatus(slotID, AdStateManage.AD_SLOT_OR_OS_ERROR);
			FailedToReceiveAd();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Posted to the handler thread and skipped when the view is destroyed by then.
	 */
	private void FailedToReceiveAd() {
		
		if (adlistener != null) {
			try {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(isDestroyed) return;
						adlistener.onFailedToReceiveAd(LGUDMPAdView.this);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Re-reads the stored id first and keeps it when it is not empty. Otherwise the new id
     * replaces the external file's content when storage is mounted, and it is written to
     * preferences even when the file write failed.
     */
    private synchronized void setDeviceId(String id) {
		
		getDeviceId();
		if (!TextUtils.isEmpty(deviceId)) { 
			return; 
		}
		
		deviceId = id;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
			File deviceidPath = new File(sdcardPath + File.separator + FOLDER_DEVICE_ID);
			File deviceidFile = new File(sdcardPath + File.separator + FOLDER_DEVICE_ID + File.separator + FILE_DEVICE_ID);
			FileWriter fw = null;
			BufferedWriter bw = null;
			
			try {
				if (!deviceidPath.isDirectory()) {
					deviceidPath.mkdirs();
				}
				
				fw = new FileWriter(deviceidFile, false);
				bw = new BufferedWriter(fw);
				bw.write(id);
				
				PhoneManager.Debug(TAG, "DeviceId Saved! " + id);
				
			} catch(Exception e){
				PhoneManager.Debug(TAG, "DeviceId[W] >> " + e.getMessage());
			}finally {
				try {
					if( bw != null ) bw.close();
				} catch(Exception e) { }
				try {
					if( fw != null ) fw.close();
				} catch(Exception e) { }
			}
		}
		
		SharedPreferences prefs = getContext().getSharedPreferences("lanleno", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("DeviceId", deviceId);
		editor.commit();
		
   		PhoneManager.Debug(TAG, "setDeviceId : " + deviceId);
    }
	
	/**
	 * The external file is read when storage is mounted, read-only included, and its first line is
	 * taken trimmed. A missing file, an empty file (readLine gives null) or any error falls back
	 * to preferences, which default to an empty id.
	 */
	private void getDeviceId() {		
		boolean isSDCardFail = true;
		String state = Environment.getExternalStorageState(); 
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
			File deviceidFile = new File(sdcardPath + File.separator + FOLDER_DEVICE_ID + File.separator + FILE_DEVICE_ID);
			FileReader fr = null;
			BufferedReader br = null;
			
			try {
				if (deviceidFile.isFile()) {
					fr = new FileReader(deviceidFile);
					br = new BufferedReader(fr, Utils.IO_BUFFER_SIZE);
					
					deviceId = br.readLine().trim();
					isSDCardFail = false;
					
					PhoneManager.Debug(TAG, "DeviceId Read! " + deviceId);
				}else {
					isSDCardFail = true;
				}
			} catch (Exception e) {
				isSDCardFail = true;
				PhoneManager.Debug(TAG, "DeviceId[R] >> " + e.getMessage());
			}finally {
				try {
					if( br != null ) br.close();
				} catch(Exception e) { }
				try {
					if( fr != null ) fr.close();
				} catch(Exception e) { }
			}
		}
		
		// Fall back to the copy kept in preferences
		if(isSDCardFail) {
			SharedPreferences prefs = getContext().getSharedPreferences("lanleno", Activity.MODE_PRIVATE);
			deviceId = prefs.getString("DeviceId", "");
		}
		
		PhoneManager.Debug(TAG, "getDeviceId : " + deviceId);
	}
	
	/**
	 * Read when later containers and progress bars are built; the shown ad keeps its layout.
	 */
	public void setFullscreen(boolean bFullscreen) {
		isFullscreen = bFullscreen;
	}
	
	public void setOnAdListener(OnAdListener listener) {
		adlistener = listener;
	}

	public OnAdListener getOnAdListener() {
		return adlistener;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Stored for new containers as well as applied to this view.
	 */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	public String getSlotID() {
		return slotID;
	}

	public void setSlotID(String slotID) {
		this.slotID = slotID;
	}
	

	private boolean reqAvailable = true;
	/**
	 * Requests only when requestAvailableChk passes, which needs a non-empty slot.
	 */
	public void execute() {
		if (!requestAvailableChk()) return;
		requestAd();
	}
	
	private boolean requestAvailableChk() {
		if(!TextUtils.isEmpty(getSlotID()) == false) {
			return false;
		}
		if(reqAvailable == false) return false;
		reqAvailable = true;
		return reqAvailable;
	}

	public String getDeliveryURL() {
		return deliveryURL;
	}

	public void setDeliveryURL(String deliveryURL) {
		this.deliveryURL = deliveryURL;
	}
	
	public boolean getHouseAD() {
		return houseAD;
	}
	
	public void setHouseAD(boolean houseAD) {
		this.houseAD = houseAD;
	}
	
	public void setDebug(boolean isDebug) {
		PhoneManager.setDebug(isDebug);
	}
	
	public void setIgnoreInterval(boolean bIgnore) {
		bIgnoreInterval = bIgnore;
	}

	public void setCloseButton(boolean bShow) {
		bShowColseButton = bShow;
	}
	
	/**
	 * Sends a click for the current ad, with its state read by creative id.
	 */
	public void rich_toExpand() {
		if(adContainer != null) {
			String crtvID = adContainer.getAdElem().getContent().get("crtvID");
	        int stClick = AdInfoLog.getClickState(adContainer.getContext(), crtvID);
			adContainer.getAdElem().clicked(adContainer, adContainer.getDispView(), stClick);
		}
	}

	public boolean isDestroyed() {
		return isDestroyed;
	}
	
	/**
	 * pause and resume only forward to the current container's video.
	 */
	public void pause() {
		if(adContainer != null) {
			adContainer.pauseVideoAd();
		}
	}
	
	public void resume() {
		if(adContainer != null)
			adContainer.resumeVideoAd();
	}
	
	/**
	 * The static launchers open a landing screen through Utils.executeActivity with the fullscreen
	 * image or video type.
	 */
	public static void fullscreenImage(Activity activity, int requestCode, String slotId, boolean bHouseAd,String url) {
		Utils.executeActivity(activity,requestCode,LGUDMPActivity.LANDING_TYPES.FULLSCREEN_IMAGE,slotId,bHouseAd,url);
	}
	
	public static void fullscreenVideo(Activity activity, int requestCode, String slotId, boolean bHouseAd,String url) {
		Utils.executeActivity(activity,requestCode,LGUDMPActivity.LANDING_TYPES.FULLSCREEN_VIDEO,slotId,bHouseAd,url);
	}
	
	/**
	 * The overloads with an ExtraObj first store its view and listener in LGUDMPActivity; a null
	 * extra is skipped.
	 */
	public static void fullscreenImage(Activity activity, int requestCode, String slotId, boolean bHouseAd,String url, ExtraObj extraObj) {
		setFullscreenExtra(extraObj);
		fullscreenImage(activity, requestCode, slotId, bHouseAd, url);
	}
	
	public static void fullscreenVideo(Activity activity, int requestCode, String slotId, boolean bHouseAd,String url, ExtraObj extraObj) {
		setFullscreenExtra(extraObj);
		fullscreenVideo(activity, requestCode, slotId, bHouseAd, url);
	}
	
	// LGUDMPActivity takes the view and the listener over when it is created
	private static void setFullscreenExtra(ExtraObj extraObj) {
		if(extraObj == null) return;
		LGUDMPActivity.setFullscreenAdView(extraObj.getFullscreenAdView());
		LGUDMPActivity.setFullscreenAdListener(extraObj.getFullscreenAdListener());
	}
	
	/**
	 * The web view takes no focus, clicks or scrollbars, runs JavaScript with DOM storage and
	 * stays INVISIBLE until defaultWebViewClient fades it in.
	 */
	private void defaltWebView(String htmlUrl, LGUDMPAdContainer newAdContainer, LayoutParams params) {
		WebView webview = new WebView(newAdContainer.getContext());
		webview.setFocusable(false);
		webview.setClickable(false);
		webview.setLongClickable(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setBlockNetworkImage(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("euc-kr");
		// Image paths are wrapped in a centered page, anything else is loaded directly
		if (!htmlUrl.endsWith(".jpg") && !htmlUrl.endsWith(".JPG") && !htmlUrl.endsWith(".png")
				&& !htmlUrl.endsWith(".PNG")) {
			webview.loadUrl(htmlUrl);
		} else {
			String strData = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><meta name=\"viewport\" content=\"user-scalable=no\", width=\"device-width\" /><style type=\"text/css\">body{margin:0;padding:0;}</style></head><body align=\"center\"><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td valign=\"middle\" align=\"center\"><img src=\""
					+ htmlUrl + "\" width=\"100%\"/>" + "</td></tr>" + "</body></html>";
			webview.loadDataWithBaseURL(htmlUrl, strData, "text/html", "euc-kr", null);
		}
		webview.setVisibility(View.INVISIBLE);
		webview.setWebViewClient(new defaultWebViewClient());
		newAdContainer.addView(webview, params);
	}
	
	/**
	 * An error also fades the view in, so the default ad ends with a real request either way.
	 */
	private class defaultWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(isDestroyed) return;
			applyFadeIn(view);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(isDestroyed) return;
			applyFadeIn(view);
		}
	}
	
    /**
     * register and unregister swallow exceptions, so unregistering twice does no harm.
     */
    private class LGUDMPConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
			// requestAd reports status 5 without a request while there is no connection
			networkConnected = !i.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		}
		
		
		public void register() {
			IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			try {
				LGUDMPAdView.this.getContext().registerReceiver(this, iFilter);
			}catch(Exception e) {}
		}
		
		public void unregister() {
			try {
				LGUDMPAdView.this.getContext().unregisterReceiver(this);     
			}catch(Exception e) {}
		}

	};
	
}
