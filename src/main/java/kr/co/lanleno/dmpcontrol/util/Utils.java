/*
 * Static helpers for an ad display component: they build a close-button view and slide-in
 * animations, show an image or page URL in a WebView, fetch images through a file cache into an
 * ImageView, and start the landing activity by class name. The file helpers create a video folder
 * on external storage, stream remote content to disk, and count or evict files there whose names
 * are exactly 12 characters long. The class keeps no instance state. The video folder should
 * exist, through checkCacheState or getVideoPrerollCache, before files are written into it or
 * counted.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adContent;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Utils {
	private static final String TAG = "Utils";

	public static final String VERSION = "2.2.0"; 

	/**
	 * Read-buffer size for the image download loop in downloadImage, 4 * 1024 = 4096 bytes per
	 * read.
	 */
	public static int IO_BUFFER_SIZE = 4*1024;

	// add resource
	private static float IMAGE_WIDTH = 320.0f;
	private static float IMAGE_HEIGHT = 36.0f;

	/**
	 * Returns the stored width; nothing in this class changes IMAGE_WIDTH, so it stays 320.0f.
	 */
	public static float getImageWidth() {
		return IMAGE_WIDTH;
	}

	public static float getImageHeight() {
		return IMAGE_HEIGHT;
	}

	public static String CLOSE_IMAGE = "res/drawable-hdpi/lpudmp_res_btn_close.png";

	// MessageID
	public static final int MESSAGE_AD_STATE = 100;	
	/**
	 * Message codes, each with a distinct value from 100 to 105, so a receiver can switch on them
	 * without overlap.
	 */
	public static final int MSG_SCHEDULE_TIMER = 101;
	public static final int MSG_CLOSE_ID = 102;
	public static final int MSG_START_ID = 103;
	public static final int MSG_PAUSE_ID = 104;
	public static final int MSG_RESUME_ID = 105;

	// Animation duration
	public static final long ANI_DURATION_SHORT = 500;
	/**
	 * Durations in milliseconds; both slide animations below use the 500 ms value.
	 */
	public static final long ANI_DURATION_LONG = 700;

	// Alpha value
	public static final int ICON_ALPHA_NORMAL = 255;
	/**
	 * Alpha values use the 0-255 range, where 255 is fully opaque, so a pressed icon drops to 180
	 * and the normal close button is more see-through at 100.
	 */
	public static final int ICON_ALPHA_PRESS = 180;

	public static final int CLOSE_ALPHA_NORMAL = 100;
	public static final int CLOSE_ALPHA_PRESS = 180;

	// 타임아웃
	private static final int CONNECTION_TIMEOUT = 10000;	// 10초
	/**
	 * Both limits are in milliseconds and are applied to the HttpClient in downloadImage.
	 */
	private static final int SOCKET_TIMEOUT = 10000;		// 10초

	/**
	 * Returns null when no stream is given; the stream is read here but not closed, so the caller
	 * still owns it.
	 */
	public static ImageView addCloseBtn(View parent, InputStream img) { 
		if(img == null)
			return null;

		Bitmap bitmap = BitmapFactory.decodeStream(img);
		// Tags the bitmap as 320 dpi, so Android scales it against the screen density when drawn;
		// on a 480 dpi screen it is drawn 1.5 times larger.
		bitmap.setDensity(320);

		ImageView btnClose = new ImageView(parent.getContext());
		btnClose.setImageBitmap(bitmap);
		// Padding is in raw pixels, not dp, and it enlarges the touch area around the image.
		btnClose.setPadding(10, 10, 10, 10);

		PhoneManager.Debug(TAG, "[dispVideo] info addCloseBtn (Density : " + bitmap.getDensity() + ")");
		PhoneManager.Debug(TAG, "[dispVideo] info addCloseBtn (w, h) = (" + bitmap.getWidth() + ", " + bitmap.getHeight() + ")");

		return btnClose;
	}

	public static Animation getAnimationBottom2Top() {
		// The Y offset runs from 1 to 0 of the view's own height, so the view starts one full
		// height below its place and slides up into it.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(ANI_DURATION_SHORT);
		anim.setFillAfter(true);// 애니메이션 종료시에 애니메이션된 형태를 유지할 것인가 결정 true - 애니메이션 된 형태
		// 유지, false - 애니메이션 이전 상태로 돌아감

		return anim;
	}

	public static Animation getAnimationTop2Bottom() {
		// The Y offset runs from -1 to 0 of the view's height, so the view starts one height above
		// its place and slides down into it.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(ANI_DURATION_SHORT);
		anim.setFillAfter(true);// 애니메이션 종료시에 애니메이션된 형태를 유지할 것인가 결정 true - 애니메이션 된 형태
		// 유지, false - 애니메이션 이전 상태로 돌아감

		return anim;
	}

	// 밀리초를 초로 바꾸기
	public static String convertPlayTime(int nPlayTime) {
		// Integer division truncates toward zero, so 2500 gives "2" and -1500 gives "-1".
		String sVal = (nPlayTime / 1000) + "";

		return sVal;
	}

	// HTML HOUSEAD SHOW
	public static boolean downloadExpandHtml(WebView webview, String htmlUrl) {
		// Only the four listed extensions, in all-lower or all-upper case, are wrapped in HTML; a
		// mixed-case ".Jpg" goes to loadUrl instead.
		if(htmlUrl.endsWith(".jpg") || htmlUrl.endsWith(".JPG") || htmlUrl.endsWith(".png") || htmlUrl.endsWith(".PNG")) {
			final StringBuilder strData=new StringBuilder();
			strData.append("<html><head>");
			strData.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
			strData.append("<style type=\"text/css\">body{margin:0;padding:0;}</style>");
			strData.append("</head>");
			strData.append("<body align=\"center\">");
			strData.append("<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			strData.append("<tr><td valign=\"middle\" align=\"center\">");
			// The image is scaled to the full page width, and the table centres it vertically.
			strData.append("<img src=\""+htmlUrl+"\" width=\"100%\"/>");
			strData.append("</td></tr>");
			strData.append("</body></html>");
			// Passing htmlUrl as the base URL gives the generated page the image's origin.
			webview.loadDataWithBaseURL(htmlUrl, strData.toString(), "text/html", "utf-8", null);
			PhoneManager.Debug(TAG, "loadDataWithBaseURL");			
		} else {
			webview.loadUrl(htmlUrl);
		}

		// The result is true on both branches, because loading in the WebView happens later.
		return true;
	}

	public static boolean downloadImage(ImageView view, ViewSize size, String sUrl) {
		CacheManager cache = CacheManager.getInstance(view.getContext().getApplicationContext());
		String cacheUri = cache.getUri(sUrl);		

		// A cached file skips the network entirely, and the decode below reads it straight from
		// cacheUri.
		if(!cache.isExist(sUrl)) {
			HttpGet getRequest = null;			

			try {
				getRequest = new HttpGet(sUrl);
			} catch(Exception e) {
				PhoneManager.Error(TAG, "image download Error: " + sUrl, e);

				return false;
			}

			//HttpClient메소드의 매개변수로 사용될 HttpParams객체 생성
			HttpParams httpParameters = new BasicHttpParams();
			//연결타임아웃 설정
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			//수신타임아웃 설정
			HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

			HttpClient client = new DefaultHttpClient(httpParameters);
			try {
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();

				// Any status other than 200, redirects included, counts as failure and writes no
				// file.
				if(statusCode!=200){
					PhoneManager.Debug(TAG, String.format("download error [%d]: %s", statusCode, sUrl));

					return false;
				}

				HttpEntity entity = response.getEntity();
				// With no entity, nothing is written, and success then depends on whatever file
				// the decode below finds at cacheUri.
				if(entity != null) {
					InputStream inputStream = entity.getContent();	

					int count = 0;
					OutputStream output = new FileOutputStream(cacheUri);
					byte data[] = new byte[IO_BUFFER_SIZE];
					while((count=inputStream.read(data))!=-1){
						output.write(data,0,count);
					}
					output.flush();
					output.close();

					inputStream.close();					
					entity.consumeContent();				
				}

			} catch(Exception e) {
				PhoneManager.Error(TAG, "image download Error", e);
				// A partly written file is no cached image
				new File(cacheUri).delete();

				return false;
			}
		} else {
			PhoneManager.Debug(TAG, "image path (isExist) : " + cacheUri);
		}

		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		// A bounds-only pass fills outWidth and outHeight without allocating pixels, so size is
		// set even if the full decode then fails.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cacheUri, opts);		

		size.width = opts.outWidth;
		size.height = opts.outHeight;

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(cacheUri);
		} catch(Exception e) {
			PhoneManager.Debug(TAG, "" + e.toString());
		}

		// A missing or unreadable cache file leaves bitmap null, and the view is then left
		// unchanged.
		if(bitmap == null)
			return false;

		view.setImageBitmap(bitmap);

		return true;
	}

	public static void executeActivity(Context context, adContent item, int nType)
	{
		Intent i = new Intent();
		i.setClassName(context.getPackageName(), "kr.co.lanleno.dmpcontrol.LGUDMPActivity");
		// Starting an activity from a plain Context outside an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		// activity으로 넘길 데이터
		i.putExtra("item", item);
		i.putExtra("landing_type", nType);
		context.startActivity(i);
	}

	public static void executeActivity(Activity activity, int requestCode, int nType, String slotId, boolean bHouseAd, String url) {
		Intent i = new Intent();
		i.setClassName(activity.getPackageName(), "kr.co.lanleno.dmpcontrol.LGUDMPActivity");
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		

		// activity으로 넘길 데이터
		i.putExtra("landing_type", nType);
		i.putExtra("slotid", slotId);
		i.putExtra("housead", bHouseAd);
		i.putExtra("url", url);

		// The result comes back to this activity's onActivityResult, tagged with requestCode.
		activity.startActivityForResult(i, requestCode);
	}

	public static int PixelFromDP(Context context, float DP) {
		Resources r = context.getResources();
		// Multiplies DP by the screen density factor, and the int cast truncates; 3 dp at density
		// 1.5 is 4.5 px, which becomes 4.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, r.getDisplayMetrics());
		return (int)px;
	}

	public static String getVideoPrerollCache(){
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath()+"/lanleno/video/";
		// The path is returned with a trailing slash only when both folders exist or could be
		// created; otherwise null.
		if(checkCacheState()==false){
			return null;
		}
		return ext;
	}

	public static boolean checkCacheState(){
		File folder = null;
		boolean success = true;
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath()+"/lanleno";

		try {
			folder = new File(ext);
			if(!folder.exists()){
				// mkdir creates one level only, which is why the parent and the video folder are
				// made in two steps.
				success = folder.mkdir();
			}
			ext = ext+"/video";
			if(success==true){
				folder = new File(ext);
				if(!folder.exists()){
					success = folder.mkdir();
				}
			}
		}
		catch(Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Failures are only printed; a partly written dest is deleted, so it is never taken as cached.
	 */
	public static void downloadContents(String src, String dest) {
		try {
			// A failure to install the socket factory is only printed, and the download still goes
			// ahead with the current default.
			trustHttpsCertificates();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			InputStream inputStream = new URL(src).openStream();
			File file = new File(dest);
			OutputStream out = new FileOutputStream(file);

			writeFile(inputStream, out);

			out.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting after a failure keeps a partial file from being taken as a complete
			// download.
			new File(dest).delete();
		}
	}

	private static void writeFile(InputStream is, OutputStream os) throws IOException
	{       
		int c=0;
		// The 512 KB buffer is sized for larger content than the 4 KB image buffer. The streams
		// are flushed here but closed by the caller.
		byte[] buffer = new byte[512 * 1024];
		while((c=is.read(buffer))!=-1){
			os.write(buffer, 0, c);
		}

		os.flush();
	}

	/**
	 * Installs a default HTTPS socket factory backed by the platform's certificate validation.
	 */
	public static void trustHttpsCertificates() throws Exception {
		SSLContext sc = SSLContext.getInstance("TLS");
		// Null key and trust managers make init fall back to the platform defaults.
		sc.init(null, null, new SecureRandom());
		HttpsURLConnection
		.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	public static int getFileCount(String path) {
		int fileCount = 0;
		File files = new File(path);
		File[] fileArray = files.listFiles();
		for(File file : fileArray) {
			String filename = file.getName();
			// Only regular files whose names are exactly 12 characters are counted; folders and
			// other names are ignored.
			if(file.isFile() && (filename.length() == 12)) {
				fileCount++;
			}
		}

		return fileCount;
	}

	public static void deleteOldestFile(String path) {
		File files = new File(path);
		File minFile = null;
		File[] fileArray = files.listFiles();
		for(File file : fileArray) {
			String filename = file.getName();
			if(file.isFile() && (filename.length() == 12)) {
				if(null == minFile) {
					minFile = file;
				} else {
					long modifyTime = file.lastModified();
					long minModifyTime = minFile.lastModified();
					// The strict comparison keeps the first file listed when two share the oldest
					// time, and listFiles gives no fixed order.
					if(modifyTime < minModifyTime) {
						minFile = file;
					}
				}
			}
		}

		if(null != minFile) {
			// At most one file is removed per call, and nothing is removed when no name matches.
			minFile.delete();
		}
	}
}
