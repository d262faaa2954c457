/*
 * Shows a video ad inside an ad container and reports its playback through log URLs. init picks
 * the media, landing and log URLs from the ad content. lateInit builds a private handler and then
 * calls initVideoView, which checks or fills the local cache and adds the video view, marquee
 * text, play, info, skip and close buttons, plus an optional timed icon. Taps go to onClick, which
 * plays, pauses for landing, skips or closes. While the video plays, the handler polls its
 * position every 100 ms to track the furthest point reached, advance the skip countdown and show
 * or hide the icon. Completion, skip and close ask the container's handler to close the ad.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.AdStateManage;
import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.action.action;
import kr.co.lanleno.dmpcontrol.action.toLog;
import kr.co.lanleno.dmpcontrol.action.toWeb;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class dispVideo extends dispView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {

	/**
	 * Tag passed with every debug and error log call in this class.
	 */
	protected static final String TAG = "dispVideo";	

	protected String sMediaUrl;
	protected String sLogUrl;
	protected String sLog2Url;
	protected String sLog3Url;
	protected String sLog4Url;
	protected String sLandingUrl;	
	protected String text;
	/**
	 * Used as the cache folder name under the preroll cache path; null or empty turns caching off.
	 */
	protected String contsID;	// 비디오 컨텐츠ID
	
	/**
	 * View IDs set on the child views, so later code can find and toggle them among the
	 * container's children. The skip button changes between the SKIP_* IDs as its countdown runs,
	 * so its ID also records which image it shows.
	 */
	private static final int CLOSE_ID 	= 0x66;
	private static final int TEXT_ID 	= 0x67;
	private static final int PLAY_ID 	= 0x68;
	private static final int INFO_ID 	= 0x69;
	private static final int SKIP_ID	= 0x6A;
	private static final int SKIP_5_ID	= 0x6B;
	private static final int SKIP_4_ID	= 0x6C;
	private static final int SKIP_3_ID	= 0x6D;
	private static final int SKIP_2_ID	= 0x6E;
	private static final int SKIP_1_ID	= 0x6F;
	
	/**
	 * Furthest playback position reached, in milliseconds. It only grows, through Math.max, so
	 * seeking back never lowers the reported play time or the resume point.
	 */
	private int mLastPosition;
	/**
	 * Video length in whole seconds (getDuration() / 1000), set in onPrepared; the icon timing
	 * compares it with seconds.
	 */
	private int mDuration;

	/**
	 * Polling interval in milliseconds for the position message; the message codes below are
	 * offsets from it.
	 */
	private static final int INTERVAL_POSITION	= 100;
	private static final int MSG_CURRENT_POSITION	= INTERVAL_POSITION + 1;
	private static final int MSG_ICON_SHOW			= INTERVAL_POSITION + 2;
	private static final int MSG_MEDIA_PAUSE		= INTERVAL_POSITION + 4;
	private static final int MSG_ICON_HIDE			= INTERVAL_POSITION + 3;
	
	/**
	 * Created in lateInit; it runs the position poll and the pause message for this ad only, apart
	 * from the parent's mHandler.
	 */
	private Handler handler;

	protected WeakReference<LGUDMPAdContainer>	mAdContainer;
	protected WeakReference<LGUDMPAdView>	adView;
	protected WeakReference<VideoView>	mVideoView;
	protected WeakReference<RelativeLayout>		mLayout;
	protected WeakReference<ProgressBar>	mProgressBar;
	protected WeakReference<adInfo>			mAdInfo;
	protected WeakReference<View>			mView;		    
   	/**
   	 * Set to false in init and returned by UseSensor; nothing here sets it to true.
   	 */
   	private boolean isSensor = false;
	
	public dispVideo(LGUDMPAdContainer adContainer, adInfo info, AdWebViewResult _adViewResult) throws Exception {
		super(adContainer, info, _adViewResult);
	}

	@Override 
    protected boolean init(LGUDMPAdContainer adContainer, adInfo info, AdWebViewResult _adViewResult) {
		
		// The media URL comes from the key for the current network type. For any other type
		// sMediaUrl stays unset, and _lateInit then sets no video URI unless makeCacheData found a
		// cached copy.
		this.isSensor = false;
		this.mAdContainer = new WeakReference<LGUDMPAdContainer>(adContainer);
		this.mAdInfo = new WeakReference<adInfo>(info);
		// 네트워크 종류별 미디어 URL 분리
		switch (PhoneManager.getNetworkType(adContainer.getContext())) {
		case PhoneManager.NETWORK_WIFI:	
			sMediaUrl = info.getContent().get("urlWF");
			break;
		case PhoneManager.NETWORK_3G:	
			sMediaUrl = info.getContent().get("url3G");
			break;
		case PhoneManager.NETWORK_4G:	
			sMediaUrl = info.getContent().get("url4G");
			break;
		}
		sLandingUrl = info.getContent().get("url");
		
		// 로그 URL 분리
		sLogUrl = info.getContent().getLogUrl("logUrl1");
		sLog2Url = info.getContent().getLogUrl("logUrl2");
		sLog3Url = info.getContent().getLogUrl("logUrl3");
		sLog4Url = info.getContent().getLogUrl("logUrl4");
		
		// 1줄 문구
		text = info.getContent().get("text");

		// 컨텐츠ID
		contsID = info.getContent().get("contsID");
		
		// Always reports success; a missing key only leaves its field null.
		return true;
	}

	// 최근 3개 컨텐츠만 캐시 유지
	private void makeCacheData() {
		// If the content folder already exists, playback uses that local path instead of the
		// network URL. Otherwise the oldest entry is deleted once the cache holds 3 or more, and
		// the download is written to the folder for later plays. This play still uses the remote
		// URL. Example: the cache holds 3 entries and contsID is new, so the oldest is deleted
		// before the download.
		String cache_path = Utils.getVideoPrerollCache();
		
		if (cache_path != null && contsID != null && contsID.length() > 0) {
			String contents_path = cache_path + contsID;
			// Rejects a contsID such as one holding ".." that would resolve outside the cache
			// folder.
			if (!isInsideFolder(cache_path, contents_path))
				return;
			File folder = new File(contents_path);
			if(folder.exists()) {
				sMediaUrl = contents_path;
				return;
			}
			else {
				if (Utils.getFileCount(cache_path) >= 3)
					Utils.deleteOldestFile(cache_path);
				Utils.downloadContents(sMediaUrl, contents_path);
			}
		}
	}

	/**
	 * Compares canonical paths so that "." and ".." segments are resolved first. The separator is
	 * added to the base so that a sibling folder sharing the base name as a prefix does not count
	 * as inside. Any IOException while resolving is treated as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns early if the container has been collected. Caching runs before _lateInit because
	 * makeCacheData may swap sMediaUrl for a local path that the video view then loads.
	 */
	protected void initVideoView() {
		PhoneManager.Debug(TAG, "initVideoView()");
		LGUDMPAdContainer ad = mAdContainer.get();
		if (ad == null)
			return;
		
		makeCacheData();	// 컨텐츠 캐시데이터 파일 유무 체크 및 다운로드
		_lateInit();
	}
	
	/**
	 * Builds the whole view tree in z-order: the video first, then text, play, info, skip, close
	 * and icon on top. Only the play button and, if enabled, the close button start out visible.
	 * The rest stay hidden until playVideoAd or the position poll shows them.
	 */
	private void _lateInit() {
		LGUDMPAdContainer ad = mAdContainer.get();
		if (ad == null)
			return;

		// The video view stays GONE until playVideoAd. The listeners are attached before the URI
		// is set, so onPrepared reaches this object.
		VideoView videoView = new VideoView(ad.getContext());
		if (videoView != null) {
			mVideoView = new WeakReference<VideoView>(videoView);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
					LayoutParams.FILL_PARENT, 
					LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);					
			
			ad.addView(videoView, params);
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			if (!TextUtils.isEmpty(sMediaUrl)) {
				Uri video = Uri.parse(sMediaUrl);
				videoView.setVideoURI(video);
			}
			videoView.setVisibility(View.GONE);
		}
		
		// 1줄 문구
		drawOnelineText(ad);

		// 플레이 버튼
		createPlayButton(ad);
		
		// 정보 버튼
		createInfoButton(ad);
		
		// 스킵 버튼
		createSkipButton(ad);


		// The close image is loaded from the classpath, not from app resources. If it is missing,
		// no close button is added.
		InputStream img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_close.png");
		if (img != null) {
			ImageView btnClose = Utils.addCloseBtn(ad, img);
			if (btnClose != null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				// Gives a 32 px top margin on platform versions below Gingerbread.
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD) {
					params.topMargin = 32;
				}
				
				ad.addView(btnClose, params);
				
				adInfo info = mAdInfo.get();
				if (info != null) {
					btnClose.setVisibility(info.isCloseButton() ? View.VISIBLE : View.GONE);
				}
				
				btnClose.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
				btnClose.setId(CLOSE_ID);
				
				// Dims the button while it is pressed. Returning false lets the click listener
				// still receive the tap.
				btnClose.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if  (event.getAction() == MotionEvent.ACTION_DOWN) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.CLOSE_ALPHA_PRESS);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
						}
											
						return false;
					}
				});
				btnClose.setOnClickListener(this);
			}
			
			// The stream is closed after the view is built. A failure to close is ignored.
			try {
				img.close();
			} catch (Exception e) {
				
			}
		}
		
		adInfo info = mAdInfo.get();
		// The icon is built only when the content has an icon with a banner URL. canAction is set
		// to true here so the poll may show it once.
		if (info != null && info.getContent().getIcon() != null && !TextUtils.isEmpty(info.getContent().getIcon().banner)) {
			info.getContent().getIcon().canAction = true;
			ImageView btnAction = new ImageView(ad.getContext());	
			mView = new WeakReference<View>(btnAction);
			btnAction.setVisibility(View.GONE);
			// If the banner download fails, the failure is recorded against this slot's ad state
			// as an image transfer error. The icon view is then never added to the container.
			boolean bRet = Utils.downloadImage(btnAction, this, info.getContent().getIcon().banner);
			if (bRet) {

				// width and height are dp values held by the parent class and converted to pixels
				// for this device.
				int w = Utils.PixelFromDP(ad.getContext(), width);
				int h = Utils.PixelFromDP(ad.getContext(), height);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(0, 0, 0, 50);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				ad.addView(btnAction, params);
				
				btnAction.setId(CLOSE_ID);
				btnAction.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if  (event.getAction() == MotionEvent.ACTION_DOWN) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.ICON_ALPHA_PRESS);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.ICON_ALPHA_NORMAL);
						}
											
						return false;
					}
				});
				// Opens the icon's own URL through toWeb. A tap does nothing if that URL is empty.
				btnAction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						adInfo info = mAdInfo.get();
						if (info != null) {
							if (!TextUtils.isEmpty(info.getContent().getIcon().url)) {
								adContent c = new adContent();
								c.put("url", info.getContent().getIcon().url);
								action item = new toWeb(c);
								item.execute(v);
							}
						}
					}					
				});
			} else {
				PhoneManager.Error(TAG, "ImageLoad Error");
				String slotID = ad.getAdElem().getSlotID();
				AdStateManage.getInstance(slotID).setError(AdStateManage.AD_IMAGE_TRANS_ERROR);
			}
			// Hidden whether the load succeeded or not; only the position poll makes it visible.
			btnAction.setVisibility(View.GONE);	
		}
		
		
	}
	
	/**
	 * Adds nothing when there is no text. Otherwise it adds a single-line, endlessly scrolling
	 * marquee in semi-transparent white, hidden until playback starts.
	 */
	void drawOnelineText(LGUDMPAdContainer ad) {
		if (text == null || text.length() == 0) {
			return;
		}		
		
		TextView tv = new TextView(ad.getContext());
		if (tv != null) {
			tv.setText(text);
			tv.setMarqueeRepeatLimit(-1);
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A marquee only scrolls while the view is selected.
			tv.setSelected(true);
			tv.setSingleLine();
			tv.setTextColor(0xB2FFFFFF);
			
			tv.setTextSize(16);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 5, 20, 5);
			params.addRule(RelativeLayout.ALIGN_TOP);
			ad.addView(tv, params);
			
			tv.setId(TEXT_ID);
			tv.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Adds the centred play button, which stays visible while the ad waits for its first tap. Its
	 * clicks go to onClick under PLAY_ID.
	 */
	void createPlayButton(LGUDMPAdContainer ad) {
		InputStream play_img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_play.png");
		if (play_img != null) {
			ImageView btnPlay = Utils.addCloseBtn(ad, play_img);
			if (btnPlay != null) {
				PhoneManager.Debug(TAG, "[dispVideo] _lateInit() - create Play button");

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				ad.addView(btnPlay, params);
				
				btnPlay.setAlpha(Utils.ICON_ALPHA_NORMAL);
				btnPlay.setId(PLAY_ID);
				
				btnPlay.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if  (event.getAction() == MotionEvent.ACTION_DOWN) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.ICON_ALPHA_PRESS);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.ICON_ALPHA_NORMAL);
						}
											
						return false;
					}
				});
				btnPlay.setOnClickListener(this);
			}
			
			try {
				play_img.close();
			} catch (Exception e) {
				
			}     
		}
	}	
	
	/**
	 * Adds the bottom-left info button. It is hidden until playback and its clicks lead to landAd.
	 */
	void createInfoButton(LGUDMPAdContainer ad) {
		InputStream info_img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_info.png");
		if (info_img != null) {
			ImageView btnInfo = Utils.addCloseBtn(ad, info_img);
			if (btnInfo != null) {
				PhoneManager.Debug(TAG, "[dispVideo] _lateInit() - create Info button");

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				ad.addView(btnInfo, params);
								
				btnInfo.setAlpha(Utils.ICON_ALPHA_NORMAL);
				btnInfo.setId(INFO_ID);
				btnInfo.setVisibility(View.GONE);

				btnInfo.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if  (event.getAction() == MotionEvent.ACTION_DOWN) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.ICON_ALPHA_PRESS);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.ICON_ALPHA_NORMAL);
						}
											
						return false;
					}
				});
				btnInfo.setOnClickListener(this);
			}
			
			try {
				info_img.close();
			} catch (Exception e) {
				
			}     
		}
	}	
	
	/**
	 * Adds the bottom-right skip button with the "5" image and SKIP_5_ID. changeSkipButtonImage
	 * then counts it down as playback advances.
	 */
	void createSkipButton(LGUDMPAdContainer ad) {
		InputStream skip_img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_5.png");
		if (skip_img != null) {
			ImageView btnSkip = Utils.addCloseBtn(ad, skip_img);
			if (btnSkip != null) {
				PhoneManager.Debug(TAG, "[dispVideo] _lateInit() - create Skip button");

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ad.addView(btnSkip, params);
								
				btnSkip.setAlpha(Utils.ICON_ALPHA_NORMAL);
				btnSkip.setId(SKIP_5_ID);
				btnSkip.setVisibility(View.GONE);

				btnSkip.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if  (event.getAction() == MotionEvent.ACTION_DOWN) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.ICON_ALPHA_PRESS);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP) {
							ImageView i = (ImageView)v;
							i.setAlpha(Utils.ICON_ALPHA_NORMAL);
						}
											
						return false;
					}
				});
				btnSkip.setOnClickListener(this);
			}
			
			try {
				skip_img.close();
			} catch (Exception e) {
				
			}     
		}
	}	

	/**
	 * Maps the position in milliseconds to a countdown image and ID. Positions 1–999 give 5,
	 * 1000–1999 give 4, up to 4000–4999 giving 1, and 5000 or more gives the skip image with
	 * SKIP_ID. Example: 2500 ms gives image 3 and SKIP_3_ID. Position 0 matches no branch and
	 * leaves the button as it is. The ID check means an image is decoded only when the range
	 * changes, not on every 100 ms poll.
	 */
	void changeSkipButtonImage(int nPos) {
		LGUDMPAdContainer ad = mAdContainer.get();
		int childCount = ad.getChildCount();
		View child = null;
		// Finds the first child carrying any of the skip IDs; the button changes ID as it counts
		// down.
		for (int i = 0; i < childCount; i++) {
			View v = ad.getChildAt(i);
			if (v.getId() == SKIP_ID || v.getId() == SKIP_5_ID || 
				v.getId() == SKIP_4_ID || v.getId() == SKIP_3_ID ||
				v.getId() == SKIP_2_ID || v.getId() == SKIP_1_ID)
			{
				child = v;
				break;	// id 체크해 버튼 이미지 수정
			}
		}
		
		if (nPos > 0 && nPos < 1000) {
			if (child.getId() != SKIP_5_ID) {
				ImageView btnImage = (ImageView)child;
				InputStream img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_5.png");
				Bitmap bitmap = BitmapFactory.decodeStream(img);
				// DENSITY_DEFAULT is 160, so the bitmap is marked as 320 dpi and Android scales it
				// against the screen density.
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT * 2);
				btnImage.setImageBitmap(bitmap);
				try {
					img.close();
				} catch (Exception e) {}
				
				// Changing the ID records the image now shown. Once it becomes SKIP_ID, onClick
				// sends taps to skipAd.
				btnImage.setId(SKIP_5_ID);
			}
		} else if (nPos >= 1000 && nPos < 2000) {
			if (child.getId() != SKIP_4_ID) {
				ImageView btnImage = (ImageView)child;
				InputStream img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_4.png");
				Bitmap bitmap = BitmapFactory.decodeStream(img);
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT * 2);
				btnImage.setImageBitmap(bitmap);
				try {
					img.close();
				} catch (Exception e) {}
				
				btnImage.setId(SKIP_4_ID);
			}
		} else if (nPos >= 2000 && nPos < 3000) {
			if (child.getId() != SKIP_3_ID) {
				ImageView btnImage = (ImageView)child;
				InputStream img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_3.png");
				Bitmap bitmap = BitmapFactory.decodeStream(img);
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT * 2);
				btnImage.setImageBitmap(bitmap);
				try {
					img.close();
				} catch (Exception e) {}
				
				btnImage.setId(SKIP_3_ID);
			}
		} else if (nPos >= 3000 && nPos < 4000) {
			if (child.getId() != SKIP_2_ID) {
				ImageView btnImage = (ImageView)child;
				InputStream img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_2.png");
				Bitmap bitmap = BitmapFactory.decodeStream(img);
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT * 2);
				btnImage.setImageBitmap(bitmap);
				try {
					img.close();
				} catch (Exception e) {}
				
				btnImage.setId(SKIP_2_ID);
			}
		} else if (nPos >= 4000 && nPos < 5000) {
			if (child.getId() != SKIP_1_ID) {
				ImageView btnImage = (ImageView)child;
				InputStream img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_1.png");
				Bitmap bitmap = BitmapFactory.decodeStream(img);
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT * 2);
				btnImage.setImageBitmap(bitmap);
				try {
					img.close();
				} catch (Exception e) {}
				
				btnImage.setId(SKIP_1_ID);
			}
		} else if (nPos >= 5000) {
			if (child.getId() != SKIP_ID) {
				ImageView btnImage = (ImageView)child;
				InputStream img = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_skip.png");
				Bitmap bitmap = BitmapFactory.decodeStream(img);
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT * 2);
				btnImage.setImageBitmap(bitmap);
				try {
					img.close();
				} catch (Exception e) {}
				
				btnImage.setId(SKIP_ID);
			}
		}
	}
	
	/**
	 * The handler must exist before initVideoView, because the video's callbacks and the play
	 * methods post to it.
	 */
	@Override 
    public void lateInit(LGUDMPAdView adView, LGUDMPAdContainer adContainer) {
		PhoneManager.Debug(TAG, "lateInit");
		
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Each tick first removes any pending tick, so at most one poll is queued. It then
				// re-posts itself after 100 ms, but only while the video view is still alive.
				if (msg.what == MSG_CURRENT_POSITION) {
					handler.removeMessages(MSG_CURRENT_POSITION);
					VideoView videoView = mVideoView.get();
					if (videoView != null) {
						// 현재 진행되는 재생 시간을 숫자로 업데이트
						int nPosition = videoView.getCurrentPosition();
						// 스킵 버튼 이미지 업데이트 
						changeSkipButtonImage(nPosition);						
						
						mLastPosition = Math.max(mLastPosition, nPosition);
						sendEmptyMessageDelayed(MSG_CURRENT_POSITION, INTERVAL_POSITION);	
					}
					
					// mView is set only when an icon was built, so this block does nothing for ads
					// without one.
					if (mView != null) {
						
						adInfo info = mAdInfo.get();
						if (info.getContent().getIcon() == null)
							return;

						if (mLastPosition > 0 && mDuration > 0) {
							View v = mView.get();
							
							// Times are in whole seconds. A begin of 0 or more counts from the
							// start and a negative begin counts back from the end. Example: begin
							// 3 and dpTime 5 show the icon at 3 s and hide it at 8 s. With begin
							// -5 in a 30 s video, it shows at 25 s and hides at 25 + dpTime.
							int cur = mLastPosition / 1000;
							int nBegin = info.getContent().getIcon().begin;
							int nDpTime = info.getContent().getIcon().dpTime;
							if (v.getVisibility() == View.GONE && info.getContent().getIcon().canAction) {
								if (nBegin >= 0) {
									if (cur >= nBegin) {
										v.setVisibility(View.VISIBLE);
										v.startAnimation(Utils.getAnimationBottom2Top());
									}
								} else {
									if (cur >= (mDuration + nBegin)) {
										v.setVisibility(View.VISIBLE);
										v.startAnimation(Utils.getAnimationBottom2Top());
									}
								}
								
							} 
							else if (info.getContent().getIcon().canAction && v.getVisibility() == View.VISIBLE) {
								if (nBegin >= 0) {
									if (cur >= (nBegin + nDpTime)) {
										
										// Clearing canAction stops the icon from being shown again
										// in the same play.
										info.getContent().getIcon().canAction = false;
										v.setAnimation(null);
						        	
										v.setVisibility(View.GONE);
									}
								} else {
									if (cur >= (mDuration + nBegin + nDpTime)) {
										info.getContent().getIcon().canAction = false;
										v.setAnimation(null);
										
										v.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				} else if (msg.what == MSG_MEDIA_PAUSE) {
					handler.removeMessages(MSG_CURRENT_POSITION);
					VideoView videoView = mVideoView.get();
					if (videoView != null) {
						videoView.pause();
						// 현재 진행되는 재생 시간을 숫자로 업데이트
						int nPosition = videoView.getCurrentPosition();
						mLastPosition = Math.max(mLastPosition, nPosition);	
					}
				}
			}
		};  
		
		initVideoView();
    }

	/**
	 * Hides the loading progress bar if one is held and records the duration in seconds. It then
	 * starts the position poll; before this point no tick is queued for a first play.
	 */
	public void onPrepared(MediaPlayer mp) {
		PhoneManager.Debug(TAG, "onPrepared");
		
		if (mProgressBar != null) {
			ProgressBar progress = mProgressBar.get();
			if (progress != null) {
				PhoneManager.Debug(TAG, "[dispVideo] onPrepared - progress GONE");
				progress.setVisibility(View.GONE);
			}
		}
		
		VideoView videoView = mVideoView.get();
		if (videoView != null) {
			mDuration = videoView.getDuration() / 1000;	
		}
		
		if (handler != null) {
			adInfo info = mAdInfo.get();
			if (info != null && info.getContent().getIcon() != null) {
				int nBegin = info.getContent().getIcon().begin;
				if (nBegin >= 0) {
					handler.sendEmptyMessageDelayed(MSG_ICON_SHOW, nBegin * 1000);	
				} else {
					nBegin = mDuration - (nBegin * 1000);					
					handler.sendEmptyMessageDelayed(MSG_ICON_SHOW, nBegin);
				}
			}
			handler.sendEmptyMessage(MSG_CURRENT_POSITION);	
		}
	}	

	/**
	 * A natural end sends the play time with the completion log and asks the container to close.
	 * It then stops the poll so no more ticks touch the video view.
	 */
	public void onCompletion(MediaPlayer mp) {
		PhoneManager.Debug(TAG, "[dispVideo] onCompletion");
		if (!TextUtils.isEmpty(sLog2Url)) {
			String sVal = Utils.convertPlayTime(mLastPosition);
			action actionItem = new toLog(sLog2Url + "&playTime=" +sVal);
			actionItem.execute(mAdContainer.get());			
		}
		// 컨텐츠 변경 요청
		Handler h = mHandler.get();
		// MSG_CLOSE_ID reaches the ad view's handler, which closes the ad.
		if (h != null)
			h.sendEmptyMessage(Utils.MSG_CLOSE_ID);
		
		handler.removeMessages(MSG_CURRENT_POSITION);
	}	
	
	
	/**
	 * Pauses playback and swaps the UI back to its idle state. The play button shows, and the
	 * info, text and every countdown or skip button hide. The poll stops so mLastPosition keeps
	 * the pause point.
	 */
	private void pauseVideoAd() {

		PhoneManager.Debug(TAG, "[dispVideo] pauseVideoAd()");
		VideoView videoView = mVideoView.get();
		if (videoView != null)
			videoView.pause();
		
		// 일시정지에 따른 UI 변경
		LGUDMPAdContainer ad = mAdContainer.get();
		int childCount = ad.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = ad.getChildAt(i);
			if (child.getId() == INFO_ID || child.getId() == SKIP_ID || 
				child.getId() == SKIP_1_ID || child.getId() == SKIP_2_ID ||
				child.getId() == SKIP_3_ID || child.getId() == SKIP_4_ID ||
				child.getId() == SKIP_5_ID)	
				child.setVisibility(View.GONE);				
			else if (child.getId() == PLAY_ID)	
				child.setVisibility(View.VISIBLE);		
			else if (child.getId() == TEXT_ID) 
				child.setVisibility(View.GONE);
				
		}

		if (handler != null) {
			handler.removeMessages(MSG_CURRENT_POSITION);
		}
	}
	
	/**
	 * Resuming is the same as pressing play, which seeks back to mLastPosition.
	 */
	private void resumeVideoAd() {
		PhoneManager.Debug(TAG, "[dispVideo] resumeVideoAd()");
		playVideoAd();
	}
	
	/**
	 * Stops the video and asks the container to close the ad, then stops the poll. It sends no
	 * logs itself; its callers do that.
	 */
	private void stopVideoAd() {
		PhoneManager.Debug(TAG, "[dispVideo] stopVideoAd()");
		
		VideoView videoView = mVideoView.get();
		if (videoView != null)
			videoView.stopPlayback();
		
		// 컨텐츠 변경 요청
		Handler h = mHandler.get();
		if (h != null)
			h.sendEmptyMessage(Utils.MSG_CLOSE_ID);
		
		if (handler != null) {
			handler.removeMessages(MSG_CURRENT_POSITION);
		}
	}
	
	/**
	 * With no saved position this is the first play, so it asks the container to show its loading
	 * state. Otherwise it seeks to the furthest point reached. Then it shows the video, info, skip
	 * and text, hides play, and restarts the poll.
	 */
	private void playVideoAd() {
		PhoneManager.Debug(TAG, "[dispVideo] playVideoAd()");
		
		VideoView videoView = mVideoView.get();
		if (videoView != null) {
			videoView.setVisibility(View.VISIBLE);
			if (mLastPosition > 0)
				videoView.seekTo(mLastPosition);	
			else {
				// 처음 재생 시 로딩 표시 요청
				Handler h = mHandler.get();
				if (h != null)
					h.sendEmptyMessage(Utils.MSG_START_ID);				
			}
			videoView.start();
		}

		// 재생에 따른 UI 변경
		LGUDMPAdContainer ad = mAdContainer.get();
		int childCount = ad.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = ad.getChildAt(i);
			if (child.getId() == INFO_ID)	
				child.setVisibility(View.VISIBLE);
			else if (child.getId() == SKIP_ID || 
					child.getId() == SKIP_1_ID || child.getId() == SKIP_2_ID ||
					child.getId() == SKIP_3_ID || child.getId() == SKIP_4_ID ||
					child.getId() == SKIP_5_ID)	
				child.setVisibility(View.VISIBLE);	
			else if (child.getId() == PLAY_ID) 
				child.setVisibility(View.GONE);
			else if (child.getId() == TEXT_ID) 
				child.setVisibility(View.VISIBLE);
		}

		if (handler != null) {
			handler.sendEmptyMessage(MSG_CURRENT_POSITION);
		}
	}
	
	/**
	 * sLog4Url is cleared after its first send, so the start log is sent once even if the ad is
	 * paused and played again.
	 */
	private void playAd(View v) {
		PhoneManager.Debug(TAG, "[dispVideo] playAd()");
		playVideoAd();

		adInfo info = mAdInfo.get();
		if (info != null && !TextUtils.isEmpty(sLog4Url)) {
			action actionItem = new toLog(sLog4Url);
			actionItem.execute(v);	
			sLog4Url = null;
		}		
	}
	
	/**
	 * Stops and closes the ad first, then sends the skip log and the play-time log, which uses the
	 * furthest position reached.
	 */
	private void skipAd(View v) {
		PhoneManager.Debug(TAG, "[dispVideo] skipAd()");
		stopVideoAd();

		adInfo info = mAdInfo.get();
		if (info != null) {
			if (!TextUtils.isEmpty(sLog3Url)) {
				action actionItem = new toLog(sLog3Url);
				actionItem.execute(v);		
			}		
			if (!TextUtils.isEmpty(sLog2Url)) {
				String sVal = Utils.convertPlayTime(mLastPosition);
				action actionItem = new toLog(sLog2Url + "&playTime=" +sVal);
				actionItem.execute(v);		
			}				
		}
	}
	
	/**
	 * Pauses rather than stops, so the ad can resume after the landing page. It then opens the
	 * landing URL and sends the click log and the play-time log.
	 */
	private void landAd(View v) {
		PhoneManager.Debug(TAG, "[dispVideo] landAd()");
		pauseVideoAd();

		adInfo info = mAdInfo.get();
		if (info != null) {
			if (!TextUtils.isEmpty(sLandingUrl)) {
				adContent c = new adContent();
				c.put("url", sLandingUrl);
				action item = new toWeb(c);		
				item.execute(v);								
			}
			if (!TextUtils.isEmpty(sLogUrl)) {
				action actionItem = new toLog(sLogUrl);
				actionItem.execute(v);			
			}	
			if (!TextUtils.isEmpty(sLog2Url)) {
				String sVal = Utils.convertPlayTime(mLastPosition);
				action actionItem = new toLog(sLog2Url + "&playTime=" +sVal);
				actionItem.execute(v);		
			}	
		}
	}
	
	
	//click listener
    public void onClick(View v){ 
		PhoneManager.Debug(TAG, "onClick - v's ID : " + String.valueOf(v.getId()));
		// Only SKIP_ID reaches skipAd. Taps on the skip button while it still shows a countdown ID
		// match no branch and are ignored.
		if (v.getId() == CLOSE_ID) {		
			stopVideoAd();
		} else if (v.getId() == PLAY_ID) {	
			playAd(v);
		} else if (v.getId() == INFO_ID) {
			landAd(v);	
		} else if (v.getId() == SKIP_ID) {	
			skipAd(v);
		}
	}

	/**
	 * Only stops the position poll; the video itself is not stopped here.
	 */
	@Override
    public void removeBefore(LGUDMPAdView adView) {
		PhoneManager.Debug(TAG, "removeBefore");
		
		if (handler != null) {
			handler.removeMessages(MSG_CURRENT_POSITION);
		}				
	}
	
	@Override
	public boolean UseSensor(LGUDMPAdView adView) {
		return isSensor;
	}

	@Override
	public void pause() {
		pauseVideoAd();
	}
	
	@Override
	public void resume() {
		resumeVideoAd();
	}
	
	/**
	 * Each size change resets the video view to fill its parent.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
		VideoView videoView = mVideoView.get();
		if (videoView == null)
			return;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);

		// Commit the layout parameters
		videoView.setLayoutParams(lp);
	}	

}
