/*
 * Robolectric tests that show an ad in LGUDMPAdView, tap it, and check what each landing type
 * does: which Intent starts, which dialog appears and which log URL reaches the test server. The
 * helpers tap, press and nextStarted are used in sequence: a shown ad, a simulated touch, a dialog
 * button, then the next activity the application recorded. Each helper idles the main looper so
 * that posted work runs before the assertions. Other tests cover expandable popups, the frequency
 * and illegal-click counts that AdInfoLog keeps in SharedPreferences, the landing and video
 * screens of LGUDMPActivity, and an icon download that is retried after being cut short.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.VideoView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.AdInfoLog;
import kr.co.lanleno.dmpcontrol.util.Utils;
import kr.co.lanleno.dmpcontrol.util.ViewSize;

@RunWith(RobolectricTestRunner.class)
public class ClickTest extends AdTestSupport {

	/** Shows the slot's ad and taps it: a touch released inside the ad. */
	private LGUDMPAdView tap(String slot) throws Exception {
		LGUDMPAdView view = show(slot);
		WebView web = finishPage(view, null);
		// Both events share one timestamp and the point (10, 10), so the down and up pair reads as
		// a tap at one spot rather than a drag.
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// Idling runs whatever the touch posted to the main thread, so the started Intent or
		// dialog is in place when tap returns.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Presses a button of the dialog on the screen. */
	private static void press(int button) {
		// getLatestAlertDialog returns the dialog shown most recently, so press must follow the
		// tap or URL that opened it; the idle lets the button's work finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent nextStarted() {
		// Each call removes and returns the oldest activity start the application shadow recorded,
		// so successive calls give Intents in start order, and null once none are left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tapRunsTheLandingActionOfItsType() throws Exception {
		// Slot s1 is tapped twice in a row with different results: first the web landing screen,
		// then the market link, so the two requests are served different content.
		tap("s1");
		assertTrue(events.has("click"));
		Intent web = nextStarted();
		assertEquals(LGUDMPActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(LGUDMPActivity.LANDING_TYPES.WEB, web.getIntExtra(LGUDMPActivity.LANDING_TYPE, -1));
		assertEquals(server.base() + "/landing/c1.html", ((adContent) web.getParcelableExtra("item")).get("url"));
		// The open log arrives asynchronously, so await polls until the test server has seen it.
		await(() -> requested("/log/open?crtv=c1"));

		tap("s1");
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=kr.example.app", market.getDataString());

		tap("call");
		// Call and calendar landings ask first in a dialog; the positive button starts ACTION_DIAL
		// or ACTION_EDIT and sends the matching log.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0101234567", dial.getDataString());
		await(() -> requested("/log/call?crtv=k1"));

		tap("calendar");
		press(DialogInterface.BUTTON_POSITIVE);
		Intent calendar = nextStarted();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Launch", calendar.getStringExtra("title"));
		await(() -> requested("/log/calendar?crtv=a1"));

		tap("play");
		Intent video = nextStarted();
		assertEquals(LGUDMPActivity.LANDING_TYPES.VIDEO, video.getIntExtra(LGUDMPActivity.LANDING_TYPE, -1));
		assertEquals("p1", ((adContent) video.getParcelableExtra("item")).get("crtvID"));

		// A dial or calendar dialog left with back no longer holds off a self-closing ad
		for (int closed = 1; closed <= 2; closed++) {
			tap("closing");
			// cancel() acts like back: the dialog goes away without any of its buttons, which is
			// the case the loop checks.
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			// Four idle seconds let the ad close itself; each round adds exactly one close event,
			// so the count equals the loop index, 1 then 2.
			idleFor(4);
			assertEquals(closed, Collections.frequency(events.list, "close"));
		}
	}

	private static PopupWindow popup() {
		// A new PopupWindow per expansion shows up here as a different object, which the second
		// part of the test relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void expandableAdsOpenAPopup() throws Exception {
		LGUDMPAdView view = tap("expand");
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		// The popup's content holds a WebView loaded with HTML through loadDataWithBaseURL; the
		// banner path inside that data shows it is the expanded ad.
		WebView page = webView((ViewGroup) popup.getContentView());
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("/media/banner.png"));
		await(() -> requested("/log/open?crtv=e1"));
		long t = SystemClock.uptimeMillis();
		// Unlike tap, only ACTION_UP is sent: a release on the expanded page alone dismisses the
		// popup and starts the landing.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!popup.isShowing());
		assertEquals(server.base() + "/landing/e1.html", ((adContent) nextStarted().getParcelableExtra("item")).get("url"));
		await(() -> requested("/log/expand?crtv=e1"));

		// The same from code, closed by its close button
		view.rich_toExpand();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow again = popup();
		assertTrue(again != popup && again.isShowing());
		// The close button has view id 102, the same id the other tests use for close.
		again.getContentView().findViewById(102).performClick();
		assertTrue(!again.isShowing());

		// Landing type UE: the page closes its popup through the bridge, on WebView's own thread
		LGUDMPAdView ue = tap("expand2");
		PopupWindow expand2 = popup();
		Object bridge = shadowOf(webView((ViewGroup) expand2.getContentView())).getJavascriptInterface("LGUPlusSDK");
		// join waits until Close has returned, so anything it posted is already on the main looper
		// when the idle runs.
		Thread javaBridge = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "Close"), "JavaBridge");
		javaBridge.start();
		javaBridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The popup must be both dismissed and detached, while the banner view that opened it
		// stays visible.
		assertTrue(!expand2.isShowing() && !expand2.getContentView().isAttachedToWindow());
		assertEquals(View.VISIBLE, ue.getVisibility());
	}

	@Test
	public void controlsFrequencyAndIllegalClicks() throws Exception {
		LGUDMPAdView view = show("freq");
		WebView q1 = finishPage(view, null);
		// The page's clicks: under bclimit the open log goes as it is, at it with logType 1, over it with 0
		Object bridge = shadowOf(q1).getJavascriptInterface("LGUPlusSDK");
		// Each click must produce its own log variant in this order, so await checks the exact URL
		// of one click before the next load.
		String[] logs = { "/log/open?crtv=q1", "/log/open?crtv=q1&logType=1", "/log/open?crtv=q1&logType=0" };
		for (String log : logs) {
			ReflectionHelpers.callInstanceMethod(bridge, "load");
			shadowOf(Looper.getMainLooper()).idle();
			await(() -> server.requests().contains(log));
		}

		// q1 has been seen as often as its frequency allows: it is excluded, and q2 comes
		pastRequestGate();
		view.execute();
		WebView q2 = finishPage(view, q1);
		// Traced over three requests: first var12 holds q1 and var13 to var15 are empty; then q2
		// fills var13 and DEV1 var14; then DEV1 moves from var14 to var15.
		assertTrue(lastAdRequest().contains("&var12=q1&var13=&var14=&var15="));
		pastRequestGate();
		view.execute();
		WebView again = finishPage(view, q2);
		assertTrue(lastAdRequest().contains("&var12=q1&var13=q2&var14=DEV1&var15="));
		pastRequestGate();
		view.execute();
		finishPage(view, again);
		assertTrue(lastAdRequest().contains("&var12=q1&var13=q2&var14=&var15=DEV1"));

		// A creative over its frequency that is served all the same is not shown
		LGUDMPAdView once = show("once");
		WebView o1 = finishPage(once, null);
		events.list.clear();
		pastRequestGate();
		once.execute();
		// The served o1 is refused, so the listener hears failed and the view keeps o1's old page.
		await(() -> events.has("failed"));
		assertTrue(lastAdRequest().matches(".*&var02=once&.*&var12=[^&]*o1.*"));
		assertEquals(o1, webView(once));
		// ...and the view still asks for the next one
		pastRequestGate();
		once.execute();
		// The show and two executes make three requests for the slot, so a refused ad does not
		// stop later requests.
		await(() -> adRequests("once") == 3);

		// A frequency of 0 sets no cap
		AdInfoLog.saveRetargetingInfo(activity, "z0", "1", "0", "Y");
		AdInfoLog.viewAd(activity, "z0", "D0");
		assertTrue(AdInfoLog.isValidCrtvInfo(activity, "z0"));
		// Views count again in a new hour or period, and a period of 0 is none
		AdInfoLog.saveIllegalClickInfo(activity, "D0", "600", "100", "3");
		SharedPreferences counts = activity.getSharedPreferences("D0", 0);
		// A count of 7 stamped long ago makes the next viewAd see a new hour and restart the count
		// at 1 instead of 8.
		counts.edit().putString("VIEWCNT", "7").putString("VIEWDATE", "20000101000000").commit();
		AdInfoLog.viewAd(activity, "z0", "D0");
		assertEquals("1", counts.getString("VIEWCNT", ""));
		// With period 0, a view in the same hour adds to the count, so 1 becomes 2.
		Thread sameHour = new Thread(() -> {
			AdInfoLog.saveIllegalClickInfo(activity, "D0", "0", "100", "3");
			AdInfoLog.viewAd(activity, "z0", "D0");
		});
		// The daemon flag and the 5 second join bound the wait, so a blocked call cannot hang the
		// test run or keep the JVM alive.
		sameHour.setDaemon(true);
		sameHour.start();
		sameHour.join(5000);
		assertEquals("2", counts.getString("VIEWCNT", ""));
	}

	private static WebView page(Activity screen) {
		// The landing screen's WebView is searched for under the activity's content root.
		return webView((ViewGroup) screen.findViewById(android.R.id.content));
	}

	@Test
	public void landingWebScreen() throws Exception {
		tap("s1");
		// The Intent from the tap builds the real LGUDMPActivity, and setup() takes it through
		// create, start, resume and visible.
		ActivityController<LGUDMPActivity> controller = Robolectric.buildActivity(LGUDMPActivity.class, nextStarted()).setup();
		LGUDMPActivity screen = controller.get();
		WebView web = page(screen);
		assertEquals(server.base() + "/landing/c1.html", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client callbacks are invoked directly; the ProgressDialog shown at page start must
		// be dismissed at page finish.
		client.onPageStarted(web, server.base(), null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		client.onPageFinished(web, server.base());
		assertTrue(!progress.isShowing());

		// true means the screen handles the URL itself: tel asks in a dialog before dialing,
		// mailto and market start an Intent at once, and an ordinary http page returns false and
		// stays in the WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0101234567"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:ad@example.com"));
		assertEquals("mailto:ad@example.com", nextStarted().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=kr.example.app"));
		assertEquals("market://details?id=kr.example.app", nextStarted().getDataString());
		assertTrue(!client.shouldOverrideUrlLoading(web, server.base() + "/landing/next.html"));

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// A JsResult with no receiver still lets the shadow record confirm or cancel, which
		// wasCancelled reads.
		assertTrue(chrome.onJsAlert(web, "x", "Hello", new JsResult(null)));
		assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		JsResult confirm = new JsResult(null);
		assertTrue(chrome.onJsConfirm(web, "x", "Sure?", confirm));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(confirm).wasCancelled());
		// Back or a tap outside cancels it too, so the page's script goes on
		JsResult dismissed = new JsResult(null);
		chrome.onJsConfirm(web, "x", "Sure?", dismissed);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(dismissed).wasCancelled());

		assertTrue(client.shouldOverrideUrlLoading(web, "close://lanleno"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void iconCutOffMidDownloadIsFetchedAgain() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/deliverystub/media/icon.png"));
		AtomicInteger answers = new AtomicInteger();
		// Port 0 lets the system pick a free port, which the URL below reads back from getAddress.
		HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		icons.createContext("/", exchange -> {
			// The first answer breaks off after a few bytes
			exchange.sendResponseHeaders(200, png.length);
			// The header always announces the whole file, but answers is 0 only on the first
			// request, so only that body stops after 10 bytes.
			exchange.getResponseBody().write(png, 0, answers.getAndIncrement() == 0 ? 10 : png.length);
			exchange.close();
		});
		icons.start();
		String url = "http://127.0.0.1:" + icons.getAddress().getPort() + "/cut.png";
		// The short body makes downloadImage return false; the same URL then succeeds, so the
		// second call fetches again rather than reusing the partial download.
		assertTrue(!Utils.downloadImage(new ImageView(activity), new ViewSize(), url));
		assertTrue(Utils.downloadImage(new ImageView(activity), new ViewSize(), url));
		icons.stop(0);
	}

	@Test
	public void landingVideoScreen() throws Exception {
		// A connected Wi-Fi network is in place before the video landing screen opens.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		tap("play");
		Intent intent = nextStarted();
		ActivityController<LGUDMPActivity> controller = Robolectric.buildActivity(LGUDMPActivity.class, intent).setup();
		// The video screen asks in a dialog first; the positive button goes on to the player.
		press(DialogInterface.BUTTON_POSITIVE);
		LGUDMPActivity screen = controller.get();
		// The VideoView is the first child of the screen's layout and the icon is the fourth child
		// beside it, so these lookups depend on that order.
		VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(server.base() + "/media/clip.mp4", shadowOf(video).getVideoURIString());
		assertTrue(requested("/media/icon.png"));
		ImageView icon = (ImageView) ((ViewGroup) video.getParent()).getChildAt(3);
		assertEquals(View.GONE, icon.getVisibility());

		// The icon shows from begin (0 s) for dpTime (5 s) of the video
		shadowOf(video).setDuration(30000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// At 1 s the position lies inside 0 to 5 s and the icon shows; at 6 s it is past begin
		// plus dpTime and hides.
		video.seekTo(1000);
		idleFor(1);
		assertEquals(View.VISIBLE, icon.getVisibility());
		video.seekTo(6000);
		idleFor(1);
		assertEquals(View.GONE, icon.getVisibility());

		// Button 102 finishes the screen; after destroy the played log reports playTime=6, the
		// 6000 ms position in whole seconds.
		screen.findViewById(102).performClick();
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		await(() -> requested("/log/played?crtv=p1&playTime=6"));

		// The icon comes from the cache the next time; cancel leaves at once
		int before = server.requests().size();
		ActivityController<LGUDMPActivity> second = Robolectric.buildActivity(LGUDMPActivity.class, intent).setup();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(second.get().isFinishing());
		controller = Robolectric.buildActivity(LGUDMPActivity.class, intent).setup();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(before, server.requests().size());
	}
}
