/*
 * Robolectric tests of LGUDMPAdElem.createAdElem. It parses the delivery server's JSON into an ad
 * element with its content, interval, free flag, device id and tap actions, and records errors per
 * slot in AdStateManage. The response helper wraps content entries in a fixed valid envelope, so
 * each case changes only the contents array.
 */
package kr.co.lanleno.dmpcontrol.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleno.dmpcontrol.AdStateManage;
import kr.co.lanleno.dmpcontrol.LGUDMPAdElem;
import kr.co.lanleno.dmpcontrol.action.toExpand;
import kr.co.lanleno.dmpcontrol.action.toPlay;
import kr.co.lanleno.dmpcontrol.action.toWeb;

@RunWith(RobolectricTestRunner.class)
public class AdParseTest {

	static String response(String content) {
		return "{\"ads\":{\"version\":\"3.0\",\"resultCode\":\"200\",\"deviceId\":\"D1\",\"illegalclick\":\"600\","
				+ "\"belimit\":\"5\",\"bclimit\":\"3\",\"resetCycle\":\"1\",\"ad\":{\"slotID\":\"s1\",\"interval\":\"30\","
				+ "\"isFree\":\"FALSE\",\"contents\":[" + content + "]}}}";
	}

	@Test
	public void parsesContentAndChoosesActionByLandingType() throws Exception {
		// The FLASH entry is passed over and the IMAGE entry becomes the content, so crtvID reads
		// c1.
		LGUDMPAdElem elem = LGUDMPAdElem.createAdElem("s1", "http://x", false, response(
				"{\"type\":\"FLASH\"},{\"type\":\"IMAGE\",\"crtvID\":\"c1\",\"banner\":\"http://x/b.png\",\"landingType\":\"UL\","
				+ "\"url\":\"http://x/land\",\"dpType\":\"N\",\"logUrl1\":\"http://x/cdNavi/createAdLog.dm?a=1\",\"icon\":{\"begin\":\"2\",\"dpTime\":\"3\",\"banner\":\"http://x/i.png\"}}"));
		assertNotNull(elem);
		assertEquals(3, elem.getAdType());
		assertEquals("c1", elem.getContent().get("crtvID"));
		assertEquals(30, elem.getInterval());
		// The envelope's interval of 30 and isFree of FALSE come back as 30 and 0.
		assertEquals(0, elem.getIsFree());
		assertEquals("D1", elem.getDeviceId());
		// The icon's begin and dpTime arrive as strings and are read as ints.
		assertEquals(2, elem.getContent().getIcon().begin);
		assertEquals(3, elem.getContent().getIcon().dpTime);
		// A successful parse leaves error 0 for the slot.
		assertEquals(0, AdStateManage.getInstance("s1").getError());
		assertEquals(1, elem.mActions.size());
		assertTrue(elem.mActions.get(0) instanceof toWeb);
		// getLogUrl rewrites createAdLog.dm to createAdnLog.dm and keeps the query as it is.
		assertEquals("http://x/cdNavi/createAdnLog.dm?a=1", elem.getContent().getLogUrl("logUrl1"));

		// VP plays the video, and an expandable dpType wins over the landing type
		elem = LGUDMPAdElem.createAdElem("s1", "http://x", false, response("{\"type\":\"VIDEO\",\"landingType\":\"VP\"}"));
		assertTrue(elem.mActions.get(0) instanceof toPlay);
		elem = LGUDMPAdElem.createAdElem("s1", "http://x", false, response("{\"type\":\"HTML\",\"landingType\":\"CN\",\"dpType\":\"E\"}"));
		assertTrue(elem.mActions.get(0) instanceof toExpand);

		// A landing type without an action: a tap does nothing
		elem = LGUDMPAdElem.createAdElem("s1", "http://x", false, response("{\"type\":\"IMAGE\",\"landingType\":\"XX\"}"));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		View tapped = new View(screen);
		screen.setContentView(tapped);
		// The test asserts nothing here: it passes when running the actions of the unknown landing
		// type, and then idling, throws nothing.
		elem.executeActoin(tapped, null, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusesResponsesWithoutRequiredFields() throws Exception {
		// An envelope without an ad gives null and AD_INVALID_FORMAT for s2; clear resets the slot
		// so the next case is checked on its own.
		assertNull(LGUDMPAdElem.createAdElem("s2", "http://x", false, "{\"ads\":{\"version\":\"3.0\",\"resultCode\":\"200\"}}"));
		assertEquals(AdStateManage.AD_INVALID_FORMAT, AdStateManage.getInstance("s2").getError());
		AdStateManage.clear("s2");
		// Text that is not JSON also gives null and sets the same error.
		assertNull(LGUDMPAdElem.createAdElem("s2", "http://x", false, "not json"));
		assertEquals(AdStateManage.AD_INVALID_FORMAT, AdStateManage.getInstance("s2").getError());
	}
}
