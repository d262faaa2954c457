/*
 * Plain holder: each getter returns the last value set, or null when none was, with no checks or
 * copying.
 */
package kr.co.lanleno.dmpcontrol.util;

import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.OnAdListener;

/**
 * Carries the full-screen ad view and its listener to LGUDMPActivity.
 */
public class ExtraObj {
	private LGUDMPAdView mFullscreenAdView;
	private OnAdListener mFullscreenAdListener;

	public void setFullscreenAdView(LGUDMPAdView view) {
		mFullscreenAdView = view;
	}

	public LGUDMPAdView getFullscreenAdView() {
		return mFullscreenAdView;
	}

	public void setFullscreenAdListener(OnAdListener listener) {
		mFullscreenAdListener = listener;
	}

	public OnAdListener getFullscreenAdListener() {
		return mFullscreenAdListener;
	}
}
