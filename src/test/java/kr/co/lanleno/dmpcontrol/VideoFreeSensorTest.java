/*
 * Robolectric tests for three kinds of ads served to LGUDMPAdView. Video banners are checked with
 * their disk cache, countdown, skip, info and close controls. Free ads carry a PublisherAdView
 * banner, and sensor ads feed accelerometer readings to their page through the LGUPlusSDK bridge.
 * The find helper searches the view tree depth first, and at moves the player and idles so the
 * view notices the new position.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoFreeSensorTest extends AdTestSupport {

	/**
	 * Returns the first descendant of the given type in depth-first order, or null; a nested group
	 * that holds a match is searched twice, once to test and once to return.
	 */
	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) return find((ViewGroup) child, type);
		}
		return null;
	}

	private LGUDMPAdView video() throws Exception {
		LGUDMPAdView view = show("video");
		// The VideoView appears some time after show returns, so await polls for it.
		await(() -> find(view, VideoView.class) != null);
		return view;
	}

	/** Plays the player: the video is at this position, and the SDK's poll has seen it. */
	private static void at(VideoView video, int millis) {
		video.seekTo(millis);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	@Test
	public void videoBannerPlaysCountsDownAndSkips() throws Exception {
		// The last 3 videos are cached: the oldest goes when a new one comes
		File cache = new File(Environment.getExternalStorageDirectory(), "lanleno/video");
		cache.mkdirs();
		for (int i = 1; i <= 3; i++) new File(cache, "old00000000" + i).createNewFile();
		// A modified time of 1000 ms after the epoch makes old000000001 the oldest of the three,
		// so it is the file the new clip replaces.
		new File(cache, "old000000001").setLastModified(1000);

		LGUDMPAdView view = video();
		VideoView video = find(view, VideoView.class);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/clip.mp4"));
		assertTrue(new File(cache, "clip00000001").length() > 0);
		assertTrue(!new File(cache, "old000000001").exists());
		// The player stays hidden until play, id 0x68, is pressed; pressing it hides that button
		// and shows 0x67.
		assertEquals(View.GONE, video.getVisibility());

		view.findViewById(0x68).performClick();
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, view.findViewById(0x68).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(0x67).getVisibility());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		await(() -> requested("/log/play?crtv=v1"));
		// Each id is expected at one position of the loop: 0x6B at 0.5 s, 0x6C at 1.5 s and so on,
		// up to 0x6A at 5.5 s, the skip button pressed below.
		int[] countdown = { 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x6A };
		for (int i = 0; i < countdown.length; i++) {
			at(video, i * 1000 + 500);
			assertEquals(View.VISIBLE, view.findViewById(countdown[i]).getVisibility());
		}
		// pause stops the player and brings back the play button; resume starts it again.
		view.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		assertEquals(View.VISIBLE, view.findViewById(0x68).getVisibility());
		view.resume();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		events.list.clear();
		view.findViewById(0x6A).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("finishVideo", "close"), events.list);
		// Skipping at 5.5 s logs a skip and a view with playTime=5, the whole seconds played.
		await(() -> requested("/log/skip?crtv=v1") && requested("/log/view?crtv=v1&playTime=5"));

		// Info pauses and opens the landing page; the cached copy plays now
		LGUDMPAdView second = video();
		VideoView cached = find(second, VideoView.class);
		// The second load plays the cached file path instead of the URL.
		assertEquals(new File(cache, "clip00000001").getPath(), shadowOf(cached).getVideoURIString());
		second.findViewById(0x68).performClick();
		at(cached, 2500);
		// Info, id 0x69, at 2.5 s pauses the player, opens the landing page and logs a view with
		// playTime=2.
		second.findViewById(0x69).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(cached).getCurrentVideoState());
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra("item").toString().contains("v1.html"));
		await(() -> requested("/log/open?crtv=v1") && requested("/log/view?crtv=v1&playTime=2"));

		// The end of the video closes the ad, as the close button does
		events.list.clear();
		shadowOf(cached).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("finishVideo", "close"), events.list);
		LGUDMPAdView third = new LGUDMPAdView(activity);
		third.setOnAdListener(events);
		third.setSlotID("video");
		// With the close button on, id 0x66 appears over the video ad, and its click gives the
		// same finishVideo and close.
		third.setCloseButton(true);
		activity.setContentView(third);
		third.requestAd();
		await(() -> third.findViewById(0x66) != null);
		assertEquals(View.VISIBLE, third.findViewById(0x66).getVisibility());
		events.list.clear();
		third.findViewById(0x66).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("finishVideo", "close"), events.list);
	}

	@Test
	public void freeAdsShowThePublisherBanner() throws Exception {
		LGUDMPAdView view = show("free");
		WebView free = finishPage(view, null);
		ViewGroup container = (ViewGroup) free.getParent();
		assertTrue(find(container, PublisherAdView.class) != null);
		assertEquals(View.GONE, find(container, ProgressBar.class).getVisibility());
		// The container holds the publisher banner, the ProgressBar is hidden, and the listener
		// has heard both charge:true and receive.
		assertTrue(events.has("charge:true") && events.has("receive"));

		// A paid ad takes the publisher banner away
		pastRequestGate();
		// No execute here: 30 idle seconds bring the next ad through the view's own schedule, and
		// that ad is a paid one.
		idleFor(30);
		finishPage(view, free);
		assertTrue(events.has("charge:false"));
		assertNull(find(view, PublisherAdView.class));
		assertNull(find(container, PublisherAdView.class));

		LGUDMPAdView another = show("freeonly");
		ViewGroup freeContainer = (ViewGroup) finishPage(another, null).getParent();
		// destroy removes the publisher banner from the free ad's container.
		another.destroy();
		assertNull(find(freeContainer, PublisherAdView.class));

		// A full-screen view shows a free ad as a normal one
		LGUDMPAdView fullscreen = new LGUDMPAdView(activity, 0, 0xffffffff, 0, "freeonly", false, server.deliveryURL(), null);
		activity.setContentView(fullscreen);
		finishPage(fullscreen, null);
		assertNull(find(fullscreen, PublisherAdView.class));
		assertEquals(View.VISIBLE, webView(fullscreen).getVisibility());
	}

	@Test
	public void sensorAdsGetSensorReadings() throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		LGUDMPAdView view = show("sensor");
		await(() -> webView(view) != null);
		WebView page = webView(view);
		// The page's script asks for the sensor while it loads
		ReflectionHelpers.callInstanceMethod(shadowOf(page).getJavascriptInterface("LGUPlusSDK"), "initSensor");
		finishPage(view, null);
		// initSensor was called while the page loaded, so one listener is registered once the page
		// has finished.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 9.5f }).build());
		// Each reading reaches the page as a javascript: URL calling onSensorChanged with the
		// three values at six decimals, so 1f becomes 1.000000.
		assertEquals("javascript:onSensorChanged(1.000000,2.000000,9.500000)", shadowOf(page).getLastLoadedUrl());

		// Losing window focus unregisters the listener, and regaining focus registers it again.
		view.onWindowFocusChanged(false);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		view.onWindowFocusChanged(true);
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// The next ad does not ask for it
		pastRequestGate();
		view.execute();
		finishPage(view, page);
		// The next page never called initSensor, so no listener remains once it has loaded.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// After initSensor on the new page, regained focus leaves one listener, and destroy
		// removes it.
		ReflectionHelpers.callInstanceMethod(shadowOf(webView(view)).getJavascriptInterface("LGUPlusSDK"), "initSensor");
		view.onWindowFocusChanged(true);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		view.destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
