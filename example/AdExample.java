import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import deliverystub.DeliveryServer;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.OnAdListener;

/**
 * The start: an app screen that embeds an LGUDMPAdView banner, run on Robolectric (the Android
 * host) against the delivery stand-in. The example plays only the WebView's page renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

	@Test
	public void run() throws Exception {
		DeliveryServer server = new DeliveryServer(0, new File("stubs/deliverystub/ads.txt"));
		try {
			Activity app = Robolectric.buildActivity(Activity.class).setup().get();

			System.out.println("== Banner: slot s1 at " + server.deliveryURL());
			LGUDMPAdView banner = new LGUDMPAdView(app);
			banner.setOnAdListener(new PrintingListener());
			banner.setSlotID("s1");
			banner.setDeliveryURL(server.deliveryURL());
			app.setContentView(banner);
			banner.requestAd();
			WebView page = pageOf(banner);
			finish(page);

			System.out.println("== A tap on the banner");
			long t = SystemClock.uptimeMillis();
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
			run(() -> server.requests().size() > 1, 3000);
			Intent landing = shadowOf(app).getNextStartedActivity();
			System.out.println("landing screen started: " + landing.getComponent().getShortClassName()
					+ " type " + landing.getIntExtra("landing_type", -1));

			System.out.println("== Requests the delivery stand-in saw:");
			for (String request : server.requests()) System.out.println("GET " + request);
		} finally {
			server.stop();
		}
	}

	/** Plays the page renderer: the page that the SDK loaded has its width and has finished. */
	static void finish(WebView page) throws Exception {
		String url = shadowOf(page).getLastLoadedUrl();
		if (url == null) url = shadowOf(page).getLastLoadDataWithBaseURL().baseUrl;
		System.out.println("page renderer: finished " + url);
		page.setMinimumWidth(320);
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
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child instanceof WebView) return (WebView) child;
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
		}
		return null;
	}

	/** Runs the app's main looper until the condition holds or the time is up. */
	static void run(Callable<Boolean> until, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !until.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
