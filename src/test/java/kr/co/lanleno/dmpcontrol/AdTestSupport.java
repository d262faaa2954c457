package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import deliverystub.DeliveryServer;

/**
 * Starts the delivery stand-in and an app screen for each test, and records what an OnAdListener
 * hears.
 */
public abstract class AdTestSupport {
	protected DeliveryServer server;
	protected Activity activity;
	protected final Events events = new Events();

	@Before
	public void startHost() throws Exception {
		server = new DeliveryServer(0, new File("stubs/deliverystub/ads.txt"));
		System.setProperty("dmpcontrol.deliveryURL", server.deliveryURL());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A view built in code, as an app does, shown on the screen and asked for an ad. */
	protected LGUDMPAdView show(String slot) {
		LGUDMPAdView view = new LGUDMPAdView(activity);
		view.setOnAdListener(events);
		view.setDeliveryURL(server.deliveryURL());
		view.setSlotID(slot);
		activity.setContentView(view);
		view.requestAd();
		return view;
	}

	/** Runs the main looper until the condition holds, while the SDK's worker threads work. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The request gate of LGUDMPAdView holds off a new request for a second after the last. */
	protected static void pastRequestGate() throws InterruptedException {
		Thread.sleep(1100);
	}

	protected int adRequests() {
		int n = 0;
		for (String r : server.requests()) if (r.startsWith(DeliveryServer.AD_PATH)) n++;
		return n;
	}

	protected int adRequests(String slot) {
		int n = 0;
		for (String r : server.requests()) if (r.contains("&var02=" + slot + "&")) n++;
		return n;
	}

	protected String lastAdRequest() {
		String last = null;
		for (String r : server.requests()) if (r.startsWith(DeliveryServer.AD_PATH)) last = r;
		return last;
	}

	protected boolean requested(String prefix) {
		for (String r : server.requests()) if (r.startsWith(prefix)) return true;
		return false;
	}

	/** Waits for the view's next ad page and plays the page renderer: the page has finished. */
	protected WebView finishPage(LGUDMPAdView view, final WebView previous) throws Exception {
		await(() -> webView(view) != null && webView(view) != previous);
		WebView web = webView(view);
		// The page renderer gives the page its width and tells that it has finished
		web.setMinimumWidth(320);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		return web;
	}

	/** The WebView in the view's newest container. */
	protected static WebView webView(ViewGroup view) {
		for (int i = view.getChildCount() - 1; i >= 0; i--) {
			View child = view.getChildAt(i);
			if (child instanceof WebView) return (WebView) child;
			if (child instanceof ViewGroup) {
				WebView web = webView((ViewGroup) child);
				if (web != null) return web;
			}
		}
		return null;
	}

	public static class Events implements OnAdListener {
		public final List<String> list = new ArrayList<String>();

		public synchronized boolean has(String event) {
			return list.contains(event);
		}

		public void onNewAd(LGUDMPAdView view, boolean first) { add("new:" + first); }
		public void onCloseAd(LGUDMPAdView view) { add("close"); }
		public void onReceiveAd(LGUDMPAdView view) { add("receive"); }
		public void onFailedToReceiveAd(LGUDMPAdView view) { add("failed"); }
		public void onAdStatus(int statusID) { add("status:" + statusID); }
		public void onChargeInfo(LGUDMPAdView view, boolean isCharge) { add("charge:" + isCharge); }
		public void onStartVideoAd(LGUDMPAdView view) { add("startVideo"); }
		public void onFinishVideoAd(LGUDMPAdView view) { add("finishVideo"); }
		public void onClickAd(LGUDMPAdView view) { add("click"); }
		public void onOpenAd(LGUDMPAdView view) { add("open"); }

		private synchronized void add(String event) {
			list.add(event);
		}
	}
}
