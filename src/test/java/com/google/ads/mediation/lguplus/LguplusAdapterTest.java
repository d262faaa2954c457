/*
 * Tests the AdMob mediation adapter over the local DeliveryServer that AdTestSupport starts before
 * each test, along with the activity and the delivery URL property. Host records each listener
 * call as a short string, so whole sequences can be compared with assertEquals, and await pumps
 * the main looper until an expected call appears. The banner test covers a normal ad and its
 * click, a self-closing ad, refused sizes and parameters, an unknown slot and an unreachable
 * server; the interstitial test follows an ad into LGUDMPActivity and out again.
 */
package com.google.ads.mediation.lguplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.lanleno.dmpcontrol.AdTestSupport;
import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;

@RunWith(RobolectricTestRunner.class)
public class LguplusAdapterTest extends AdTestSupport {

	/** The AdMob host's listener. */
	static class Host implements MediationBannerListener, MediationInterstitialListener {
		/**
		 * Synchronized, so the test thread's reads and additions from any other thread do not
		 * race.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public void onReceivedAd(MediationBannerAdapter<?, ?> a) { calls.add("received"); }
		public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> a, AdRequest.ErrorCode e) { calls.add("failed:" + e); }
		public void onClick(MediationBannerAdapter<?, ?> a) { calls.add("click"); }
		public void onPresentScreen(MediationBannerAdapter<?, ?> a) { calls.add("present"); }
		public void onDismissScreen(MediationBannerAdapter<?, ?> a) { calls.add("dismiss"); }
		public void onReceivedAd(MediationInterstitialAdapter<?, ?> a) { calls.add("received"); }
		public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> a, AdRequest.ErrorCode e) { calls.add("failed:" + e); }
		public void onPresentScreen(MediationInterstitialAdapter<?, ?> a) { calls.add("present"); }
		public void onDismissScreen(MediationInterstitialAdapter<?, ?> a) { calls.add("dismiss"); }
	}

	/**
	 * JUnit makes a new test instance for each test method, so each test starts with an empty call
	 * list.
	 */
	private final Host host = new Host();

	/** The host fills the adapter's parameters from the mediation server's map. */
	private static LguplusServerParameters parameters(String slot) throws Exception {
		LguplusServerParameters parameters = new LguplusServerParameters();
		parameters.load(Collections.singletonMap("slotID", slot));
		return parameters;
	}

	private LguplusAdapter banner(String slot, AdSize size, LguplusExtras extras) throws Exception {
		LguplusAdapter adapter = new LguplusAdapter();
		adapter.requestBannerAd(host, activity, parameters(slot), size, new MediationAdRequest(), extras);
		// A refused request leaves no banner view, and then nothing is put on the screen.
		if (adapter.getBannerView() != null) activity.setContentView(adapter.getBannerView());
		return adapter;
	}

	@Test
	public void bannerReportsToTheHost() throws Exception {
		LguplusAdapter adapter = banner("s1", AdSize.BANNER, new LguplusExtras().setBackgroundColor(0xff00ff00));
		LGUDMPAdView view = (LGUDMPAdView) adapter.getBannerView();
		assertEquals(0xff00ff00, view.getBackgroundColor());
		WebView page = finishPage(view, null);
		await(() -> host.calls.contains("received"));
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, and the host must then hold exactly received, click and
		// present, in that order.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("received", "click", "present"), host.calls);
		adapter.destroy();
		assertTrue(view.isDestroyed());

		host.calls.clear();
		finishPage((LGUDMPAdView) banner("close", AdSize.BANNER, null).getBannerView(), null);
		// Three seconds of looper time let the close slot dismiss itself.
		idleFor(3);
		assertTrue(host.calls.contains("dismiss"));

		host.calls.clear();
		// Both failures are asserted in this order without pumping the looper: a 300x250 size
		// gives NO_FILL and no view, null parameters give INVALID_REQUEST.
		assertNull(banner("s1", new AdSize(300, 250), null).getBannerView());
		new LguplusAdapter().requestBannerAd(host, activity, null, AdSize.BANNER, new MediationAdRequest(), null);
		assertEquals(List.of("failed:NO_FILL", "failed:INVALID_REQUEST"), host.calls);

		host.calls.clear();
		banner("nosuch", AdSize.BANNER, null);
		// An unknown slot must give both INTERNAL_ERROR and NO_FILL, in either order.
		await(() -> host.calls.contains("failed:INTERNAL_ERROR") && host.calls.contains("failed:NO_FILL"));
		// Port 1 on the loopback address, where the test expects no server, so the next request
		// fails with NETWORK_ERROR; the setup sets the property again for the next test.
		System.setProperty("dmpcontrol.deliveryURL", "http://127.0.0.1:1/none");
		banner("s1", AdSize.BANNER, null);
		await(() -> host.calls.contains("failed:NETWORK_ERROR"));
	}

	@Test
	public void interstitialOpensTheFullscreenScreen() throws Exception {
		LguplusAdapter missing = new LguplusAdapter();
		missing.requestInterstitialAd(host, activity, parameters("nosuch"), new MediationAdRequest(), null);
		await(() -> host.calls.contains("failed:NO_FILL"));

		host.calls.clear();
		LguplusAdapter adapter = new LguplusAdapter();
		adapter.requestInterstitialAd(host, activity, parameters("s1"), new MediationAdRequest(),
				new LguplusExtras().setLandingType(LguplusExtras.LANDING_TYPES.FULLSCREEN_IMAGE));
		await(() -> host.calls.contains("received"));
		LGUDMPAdView handed = (LGUDMPAdView) adapter.getBannerView();
		adapter.showInterstitial();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// FULLSCREEN_IMAGE reaches the screen as landing type 2.
		assertEquals(2, intent.getIntExtra(LGUDMPActivity.LANDING_TYPE, -1));
		ActivityController<LGUDMPActivity> screen = Robolectric.buildActivity(LGUDMPActivity.class, intent).setup();
		// The content frame's first child is the screen's layout, whose first child must be the
		// very view the adapter handed out.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(handed, layout.getChildAt(0));
		pastRequestGate();
		finishPage(handed, null);
		// Clicking the view with id 102 must finish the screen and give the host one dismiss, with
		// no present between.
		handed.findViewById(102).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
		assertEquals(List.of("received", "dismiss"), host.calls);
	}
}
