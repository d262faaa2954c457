/*
 * Robolectric tests for how an ad ends and for the full-screen screens. An ad may close itself
 * after its display time or through a close button, and in both cases the listener hears
 * finishVideo then close. Full-screen ads start LGUDMPActivity for a result; the test builds that
 * screen from the recorded Intent and checks that clicks, closes and error statuses reach the
 * ExtraObj listener and finish the screen.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.lanleno.dmpcontrol.util.ExtraObj;

@RunWith(RobolectricTestRunner.class)
public class CloseAndFullscreenTest extends AdTestSupport {

	@Test
	public void closesAfterDpTimeOrByTheCloseButton() throws Exception {
		// Slot close shuts itself: three idle seconds after its page finishes give exactly
		// finishVideo and close, and the view is hidden.
		LGUDMPAdView timed = show("close");
		finishPage(timed, null);
		events.list.clear();
		idleFor(3);
		assertEquals(Arrays.asList("finishVideo", "close"), events.list);
		assertEquals(View.GONE, timed.getVisibility());

		LGUDMPAdView view = new LGUDMPAdView(activity);
		view.setOnAdListener(events);
		view.setSlotID("s1");
		view.setCloseButton(true);
		view.setBackgroundColor(0xff336699);
		activity.setContentView(view);
		view.requestAd();
		finishPage(view, null);
		// The container with the button keeps the view's background
		assertEquals(0xff336699, ((ColorDrawable) ((View) view.findViewById(102).getParent()).getBackground()).getColor());
		events.list.clear();
		view.findViewById(102).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("finishVideo", "close"), events.list);
		// Closing through the button removes every child of the view, while the timed close only
		// hides it.
		assertEquals(0, view.getChildCount());
	}

	/** Starts the full-screen screen that the SDK asked for, and shows its ad. */
	private ActivityController<LGUDMPActivity> fullscreen(int type) throws Exception {
		// The Intent is taken from the starts recorded for a result; its landing type tells the
		// kind: 2 for the image screen and 3 for the video screen here.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(type, intent.getIntExtra(LGUDMPActivity.LANDING_TYPE, -1));
		return Robolectric.buildActivity(LGUDMPActivity.class, intent).setup();
	}

	private static LGUDMPAdView adView(Activity screen) {
		// The ad view is the first child of the first child under the content root.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (LGUDMPAdView) layout.getChildAt(0);
	}

	@Test
	public void fullscreenAdsReachTheHandedOverListener() throws Exception {
		ExtraObj extra = new ExtraObj();
		extra.setFullscreenAdListener(events);
		LGUDMPAdView.fullscreenImage(activity, 7, "s1", false, server.deliveryURL(), extra);
		ActivityController<LGUDMPActivity> image = fullscreen(2);
		LGUDMPAdView view = adView(image.get());
		WebView page = finishPage(view, null);
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP on the full-screen page counts as a click: the listener hears only
		// click, and the image screen finishes.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("click"), events.list);
		assertTrue(image.get().isFinishing());

		events.list.clear();
		LGUDMPAdView.fullscreenVideo(activity, 8, "s1", false, server.deliveryURL(), extra);
		ActivityController<LGUDMPActivity> video = fullscreen(3);
		view = adView(video.get());
		pastRequestGate();
		finishPage(view, null);
		view.findViewById(102).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Here the listener hears only close, without the finishVideo that a banner close gives.
		assertEquals(Arrays.asList("close"), events.list);
		assertTrue(video.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video.get()).getResultCode());

		// An error status closes the screen
		LGUDMPAdView.fullscreenImage(activity, 9, "nosuch", false, server.deliveryURL());
		ActivityController<LGUDMPActivity> failed = fullscreen(2);
		// The failed screen finishes asynchronously, so await polls for it.
		await(() -> failed.get().isFinishing());
	}
}
