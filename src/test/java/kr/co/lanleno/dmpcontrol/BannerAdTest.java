/*
 * Tests LGUDMPAdView as a banner against the local DeliveryServer, using the server, activity and
 * recorded events from AdTestSupport. It covers the three ways to configure a view (code, compiled
 * XML attributes, constructor), ad rotation under focus, visibility and destroy, failures with
 * their status numbers and the limit of three retries, putting the previous ad back when a page
 * fails, a default image shown first, and the device id the server assigns. Looper time is
 * advanced with idleFor, while the one-second request gate is passed with a real sleep, and
 * finishPage plays the renderer for each new page.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import android.util.Xml;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import deliverystub.DeliveryServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdTestSupport {

	@Test
	public void showsBannerSetInCode() throws Exception {
		LGUDMPAdView view = show("s1");
		WebView web = finishPage(view, null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/media/banner.png\" width=\"100%\""));
		await(() -> events.has("receive"));
		// The exact sequence of listener calls for the first ad, status numbers compared as given.
		assertEquals(Arrays.asList("status:6", "charge:false", "new:true", "receive", "status:0"), events.list);
		// The c1 preferences hold the view count as the string 1 after one shown ad.
		assertEquals("1", activity.getSharedPreferences("c1", 0).getString("VIEWCNT", ""));
		assertTrue(lastAdRequest().contains("var01=3.0.1&var02=s1&"));
	}

	@Test
	public void showsBannerSetByXmlAttributes() throws Exception {
		// Replaces the setup's server; stopServer reads the field, so it stops this new one after
		// the test.
		server.stop();
		// The port that the compiled layout names
		server = new DeliveryServer(18089, new File("stubs/deliverystub/ads.txt"));
		// The compiled binary layout is wrapped in the platform's hidden XmlBlock through
		// reflection to get a real XmlResourceParser, then advanced to the first start tag so the
		// constructor reads the root element's attributes.
		Class<?> block = Class.forName("android.content.res.XmlBlock");
		byte[] layout = getClass().getClassLoader().getResourceAsStream("res/layout/banner.xml").readAllBytes();
		XmlResourceParser parser = (XmlResourceParser) ReflectionHelpers.callInstanceMethod(
				ReflectionHelpers.callConstructor(block, ClassParameter.from(byte[].class, layout)), "newParser");
		while (parser.next() != XmlPullParser.START_TAG);
		LGUDMPAdView view = new LGUDMPAdView(activity, parser);
		view.setOnAdListener(events);
		activity.setContentView(view);
		finishPage(view, null);
		await(() -> events.has("receive"));
		// Slot and black background come only from the layout's attributes, since none are set in
		// code.
		assertEquals("s1", view.getSlotID());
		assertEquals(0xff000000, view.getBackgroundColor());
	}

	@Test
	public void showsBannerSetByConstructor() throws Exception {
		// The fourth argument ends up as the background colour, as the assertion below checks.
		LGUDMPAdView view = new LGUDMPAdView(activity, 0, 0xffffffff, 0xff000000, "s1", false, server.deliveryURL(), null);
		view.setOnAdListener(events);
		activity.setContentView(view);
		finishPage(view, null);
		await(() -> events.has("receive"));
		assertEquals(0xff000000, view.getBackgroundColor());
	}

	@Test
	public void rotatesAdsAndFollowsTheLifecycle() throws Exception {
		LGUDMPAdView view = show("s1");
		WebView first = finishPage(view, null);
		// The gate is passed with a real sleep, then 30 s of looper time brings the next ad, this
		// time loaded by URL.
		pastRequestGate();
		idleFor(30);
		WebView second = finishPage(view, first);
		assertEquals(server.base() + "/media/page.html", shadowOf(second).getLastLoadedUrl());
		// The old container is gone, and only the new page's container remains as a child.
		assertEquals(1, view.getChildCount());
		assertEquals(second.getParent(), view.getChildAt(0));

		// Focus loss pauses the timer, and focus brings it back with the time left
		view.onWindowFocusChanged(false);
		pastRequestGate();
		idleFor(60);
		// With focus lost, 60 s of looper time brings no third request.
		assertEquals(2, adRequests());
		view.onWindowFocusChanged(true);
		idleFor(30);
		finishPage(view, second);
		assertEquals(3, adRequests());

		pastRequestGate();
		view.setVisibility(View.GONE);
		// Hiding removes the ad containers at once, and no request is made while hidden.
		assertEquals(0, view.getChildCount());
		idleFor(60);
		assertEquals(3, adRequests());
		view.setVisibility(View.VISIBLE);
		// Showing again asks at once, without any advance of the looper clock.
		await(() -> adRequests() == 4 && webView(view) != null);

		view.destroy();
		pastRequestGate();
		idleFor(60);
		// After destroy the timer no longer asks, yet execute still sends a request.
		assertEquals(4, adRequests());
		view.execute();
		await(() -> adRequests() == 5);
	}

	@Test
	public void reportsFailuresAndRetriesAtMostThreeTimes() throws Exception {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkCountryIso("us");
		// A roaming phone whose network country is us gets no request; the sleep and one second of
		// looper time give one every chance to appear.
		shadowOf(phone).setIsNetworkRoaming(true);
		show("s1");
		Thread.sleep(300);
		idleFor(1);
		assertEquals(0, adRequests());
		shadowOf(phone).setIsNetworkRoaming(false);

		LGUDMPAdView noSlot = new LGUDMPAdView(activity);
		noSlot.setOnAdListener(events);
		noSlot.setDeliveryURL(server.deliveryURL());
		noSlot.requestElem();
		// Without a slot, requestElem fails with status 11 and sends nothing.
		await(() -> events.has("failed") && events.has("status:11"));
		assertEquals(0, adRequests());

		events.list.clear();
		LGUDMPAdView bad = show("bad");
		await(() -> events.has("failed"));
		// A slot the server refuses ends with status 3, and an address with no server with status
		// 5.
		assertTrue(events.has("status:3"));
		bad.destroy();
		events.list.clear();
		LGUDMPAdView offline = new LGUDMPAdView(activity);
		offline.setOnAdListener(events);
		offline.setSlotID("s1");
		offline.setDeliveryURL("http://127.0.0.1:1" + DeliveryServer.AD_PATH);
		offline.requestAd();
		await(() -> events.has("failed"));
		assertTrue(events.has("status:5"));

		// Without a connection nothing is asked for
		events.list.clear();
		// A broadcast saying there is no connectivity makes the next requestAd fail with status 5
		// and add no request.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		int asked = adRequests();
		offline.requestAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("failed", "status:5"), events.list);
		assertEquals(asked, adRequests());
		offline.destroy();

		// An unknown slot is tried again three times, 20 seconds apart, and then left
		events.list.clear();
		show("nosuch");
		// Trace: i = 1 is the first request's failure; each 20 s of looper time after the gate
		// brings one retry, so failures 2, 3 and 4 match requests 2, 3 and 4, and the extra 60 s
		// afterwards must add none.
		for (int i = 1; i <= 4; i++) {
			final int n = i;
			await(() -> Collections.frequency(events.list, "failed") == n);
			assertEquals(i, adRequests("nosuch"));
			pastRequestGate();
			idleFor(20);
		}
		idleFor(60);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, adRequests("nosuch"));
		assertTrue(events.has("status:11"));
	}

	@Test
	public void putsThePreviousAdBackWhenAPageFails() throws Exception {
		LGUDMPAdView view = show("s1");
		WebView first = finishPage(view, null);
		pastRequestGate();
		idleFor(30);
		await(() -> webView(view) != first);
		WebView second = webView(view);
		events.list.clear();
		// Error code -2 on the second page is reported as failed with status 5, and the first
		// page's container comes back as the only child.
		shadowOf(second).getWebViewClient().onReceivedError(second, -2, "failed", "x");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("failed", "status:5"), events.list);
		assertEquals(1, view.getChildCount());
		assertEquals(first, webView(view));
	}

	@Test
	public void stopsAfterThreeRetriesWhenTheFirstPageFailsEachTime() throws Exception {
		LGUDMPAdView view = show("s1");
		// Counted as for the unknown slot: an error on every first page gives four requests in
		// all, one plus three retries.
		for (int i = 1; i <= 4; i++) {
			await(() -> webView(view) != null);
			WebView page = webView(view);
			shadowOf(page).getWebViewClient().onReceivedError(page, -2, "failed", "x");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, Collections.frequency(events.list, "failed"));
			pastRequestGate();
			idleFor(20);
		}
		idleFor(60);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, adRequests("s1"));
	}

	@Test
	public void showsTheDefaultAdFirst() throws Exception {
		LGUDMPAdView view = new LGUDMPAdView(activity, 0, 0xffffffff, 0, "s1", false, server.deliveryURL(),
				server.base() + "/media/banner.png");
		activity.setContentView(view);
		WebView page = webView(view);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + server.base() + "/media/banner.png\""));
		Thread.sleep(300);
		assertEquals(0, adRequests());
		// The real ad is asked for when the default page has faded in
		shadowOf(page).getWebViewClient().onPageFinished(page, server.base());
		// One second of looper time after the default page finishes lets the real request go.
		idleFor(1);
		await(() -> adRequests() == 1);
	}

	@Test
	public void keepsTheDeviceIdThatTheServerAssigns() throws Exception {
		// Mounted external storage lets the device id also be written to UAD/uadInfo there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LGUDMPAdView view = show("s1");
		finishPage(view, null);
		// The first request carries an empty var09; the DEV1 that the server returns is then kept
		// in the lanleno preferences and in the file.
		assertTrue(lastAdRequest().contains("&var09=&"));
		assertEquals("DEV1", activity.getSharedPreferences("lanleno", 0).getString("DeviceId", ""));
		File saved = new File(Environment.getExternalStorageDirectory(), "UAD/uadInfo");
		assertEquals("DEV1", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
		// A request within a second of the last is skipped, and the next one still goes
		view.execute();
		pastRequestGate();
		view.execute();
		await(() -> adRequests() == 2);
		// The request after the gate carries the stored DEV1.
		assertTrue(lastAdRequest().contains("&var09=DEV1&"));
	}
}
