/*
 * Runs the SDK end to end on Robolectric against a local DeliveryServer fed from the ads file,
 * printing callbacks and requests instead of asserting. One test method walks four steps in a
 * fixed order that share one server and one activity: a banner built in code, a tap on it, a
 * mediation banner that closes itself, and a mediation interstitial that the user closes. The SDK
 * fetches on worker threads, so pageOf polls for the WebView it adds, and finish plays the page
 * renderer by calling the WebViewClient directly. run pumps the main looper in short real-time
 * slices so posted work and worker threads both move on.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.lguplus.LguplusAdapter;
import com.google.ads.mediation.lguplus.LguplusExtras;
import com.google.ads.mediation.lguplus.LguplusServerParameters;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import deliverystub.DeliveryServer;
import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.OnAdListener;

/**
 * The start: an app screen that embeds an LGUDMPAdView banner, then the AdMob host's part for the
 * mediation adapter, run on Robolectric (the Android host) against the delivery stand-in. The
 * example plays only the WebView's page renderer and the user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

	@Test
	public void run() throws Exception {
		// Port 0 rather than a fixed port, so every URL used below is read back through
		// deliveryURL().
		DeliveryServer server = new DeliveryServer(0, new File("stubs/deliverystub/ads.txt"));
		try {
			// setup() takes the activity through create, start and resume, so content views are
			// attached and can take touches.
			Activity app = Robolectric.buildActivity(Activity.class).setup().get();

			System.out.println("== Banner: slot s1 at " + server.deliveryURL());
			LGUDMPAdView banner = new LGUDMPAdView(app);
			// The listener and the delivery URL are set before requestAd, so the first callbacks
			// print and the fetch goes to the local server.
			banner.setOnAdListener(new PrintingListener());
			banner.setSlotID("s1");
			banner.setDeliveryURL(server.deliveryURL());
			app.setContentView(banner);
			banner.requestAd();
			// The WebView exists only after the worker thread has fetched the ad, so it is polled
			// for up to 10 s rather than read at once.
			WebView page = pageOf(banner);
			finish(page);

			System.out.println("== A tap on the banner");
			long t = SystemClock.uptimeMillis();
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
			// Waits up to 3 s of real time for the server to have seen more than one request, the
			// first being the ad fetch.
			run(() -> server.requests().size() > 1, 3000);
			// Robolectric records started activities instead of launching them; the intent comes
			// from that record, and landing_type prints -1 when the extra is absent.
			Intent landing = shadowOf(app).getNextStartedActivity();
			System.out.println("landing screen started: " + landing.getComponent().getShortClassName()
					+ " type " + landing.getIntExtra("landing_type", -1));

			// The AdMob host's part: it fills the adapter's parameters from the mediation server's
			// map and asks for a 320x50 banner, then for an interstitial that it shows
			System.setProperty("dmpcontrol.deliveryURL", server.deliveryURL());
			System.out.println("== Mediation banner: slot close (it closes itself after 3 s)");
			LguplusServerParameters parameters = new LguplusServerParameters();
			// Only slotID is given, as the mediation server's map carries it; the delivery URL
			// comes from the system property set just above, which the adapter reads.
			parameters.load(Collections.singletonMap("slotID", "close"));
			LguplusAdapter bannerAdapter = new LguplusAdapter();
			bannerAdapter.requestBannerAd(new PrintingHost(), app, parameters, AdSize.BANNER, new MediationAdRequest(), null);
			app.setContentView(bannerAdapter.getBannerView());
			finish(pageOf((ViewGroup) bannerAdapter.getBannerView()));
			// Advances the looper clock by 3 s without real waiting, so the close slot's timer
			// fires and the host prints its dismiss.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			bannerAdapter.destroy();

			System.out.println("== Mediation interstitial: slot s1, full-screen image");
			parameters.load(Collections.singletonMap("slotID", "s1"));
			LguplusAdapter interstitial = new LguplusAdapter();
			interstitial.requestInterstitialAd(new PrintingHost(), app, parameters, new MediationAdRequest(),
					new LguplusExtras().setLandingType(LguplusExtras.LANDING_TYPES.FULLSCREEN_IMAGE));
			// The condition is never true, so this only pumps the looper for 1.5 s of real time
			// while the interstitial is fetched.
			run(() -> false, 1500);
			interstitial.showInterstitial();
			// showInterstitial starts LGUDMPActivity for a result; the recorded intent is then
			// used to build and set up that screen by hand.
			Intent shown = shadowOf(app).getNextStartedActivityForResult().intent;
			Activity screen = Robolectric.buildActivity(LGUDMPActivity.class, shown).setup().get();
			LGUDMPAdView fullscreen = (LGUDMPAdView) interstitial.getBannerView();
			finish(pageOf(fullscreen));
			System.out.println("the user closes the full-screen ad");
			// The view with id 102 is clicked as the user's close, and the screen is given up to a
			// second to start finishing.
			fullscreen.findViewById(102).performClick();
			run(() -> screen.isFinishing(), 1000);

			System.out.println("== Requests the delivery stand-in saw:");
			for (String request : server.requests()) System.out.println("GET " + request);
		} finally {
			server.stop();
		}
	}

	/** Plays the page renderer: the page that the SDK loaded has its width and has finished. */
	static void finish(WebView page) throws Exception {
		// A page loaded by URL has getLastLoadedUrl(); one loaded from data has none, so the base
		// URL passed to loadDataWithBaseURL is used instead.
		String url = shadowOf(page).getLastLoadedUrl();
		if (url == null) url = shadowOf(page).getLastLoadDataWithBaseURL().baseUrl;
		System.out.println("page renderer: finished " + url);
		page.setMinimumWidth(320);
		// Robolectric renders nothing, so onPageFinished is called on the SDK's own WebViewClient
		// to set off what follows a loaded page.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		run(() -> false, 300);
	}

	/** Waits for the view's ad page while the SDK's worker thread fetches it. */
	static WebView pageOf(ViewGroup view) throws Exception {
		WebView[] page = new WebView[1];
		run(() -> (page[0] = find(view)) != null, 10000);
		return page[0];
	}

	static WebView find(ViewGroup group) {
		// Children are scanned from last to first, so the most recently added container wins; the
		// search goes depth-first into nested groups.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child instanceof WebView) return (WebView) child;
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
		}
		return null;
	}

	/** Runs the app's main looper until the condition holds or the time is up. */
	static void run(Callable<Boolean> until, long millis) throws Exception {
		// The deadline is wall-clock time, not looper time: idle() runs only what is due now, and
		// the 20 ms sleeps give worker threads real time. The condition is checked before each
		// pass and a last idle() runs whatever was posted meanwhile; millis 300 gives about 15
		// passes.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !until.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each callback is overloaded by adapter type, so one object serves both the banner and the
	 * interstitial and prints which one called.
	 */
	static class PrintingHost implements MediationBannerListener, MediationInterstitialListener {
		public void onReceivedAd(MediationBannerAdapter<?, ?> a) { System.out.println("host: banner onReceivedAd"); }
		public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> a, AdRequest.ErrorCode e) { System.out.println("host: banner onFailedToReceiveAd " + e); }
		public void onClick(MediationBannerAdapter<?, ?> a) { System.out.println("host: banner onClick"); }
		public void onPresentScreen(MediationBannerAdapter<?, ?> a) { System.out.println("host: banner onPresentScreen"); }
		public void onDismissScreen(MediationBannerAdapter<?, ?> a) { System.out.println("host: banner onDismissScreen"); }
		public void onReceivedAd(MediationInterstitialAdapter<?, ?> a) { System.out.println("host: interstitial onReceivedAd"); }
		public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> a, AdRequest.ErrorCode e) { System.out.println("host: interstitial onFailedToReceiveAd " + e); }
		public void onPresentScreen(MediationInterstitialAdapter<?, ?> a) { System.out.println("host: interstitial onPresentScreen"); }
		public void onDismissScreen(MediationInterstitialAdapter<?, ?> a) { System.out.println("host: interstitial onDismissScreen"); }
	}

	static class PrintingListener implements OnAdListener {
		public void onNewAd(LGUDMPAdView view, boolean first) { System.out.println("listener: onNewAd first=" + first); }
		public void onCloseAd(LGUDMPAdView view) { System.out.println("listener: onCloseAd"); }
		public void onReceiveAd(LGUDMPAdView view) { System.out.println("listener: onReceiveAd"); }
		public void onFailedToReceiveAd(LGUDMPAdView view) { System.out.println("listener: onFailedToReceiveAd"); }
		public void onAdStatus(int statusID) { System.out.println("listener: onAdStatus " + statusID); }
		public void onChargeInfo(LGUDMPAdView view, boolean isFree) { System.out.println("listener: onChargeInfo free=" + isFree); }
		public void onStartVideoAd(LGUDMPAdView view) { System.out.println("listener: onStartVideoAd"); }
		public void onFinishVideoAd(LGUDMPAdView view) { System.out.println("listener: onFinishVideoAd"); }
		public void onClickAd(LGUDMPAdView view) { System.out.println("listener: onClickAd"); }
		public void onOpenAd(LGUDMPAdView view) { System.out.println("listener: onOpenAd"); }
	}
}
