/*
 * Holds optional per-request settings for the adapter (text color, background color and landing
 * type), each starting at -1, which the adapter treats as unset.
 */
package com.google.ads.mediation.lguplus;

import com.google.ads.mediation.NetworkExtras;

public final class LguplusExtras implements NetworkExtras {
	/**
	 * Because -1 marks unset, a color whose int value is -1, such as opaque white 0xFFFFFFFF, is
	 * never applied.
	 */
	private int textColor = -1;
	private int backgroundColor = -1;
	private int landingType = -1;

	/**
	 * The only landing types showInterstitial acts on.
	 */
	public interface LANDING_TYPES {
		int FULLSCREEN_IMAGE = 2;
		int FULLSCREEN_VIDEO = 3;
	}

	public LguplusExtras setTextColor(final int textColor) {
		this.textColor = textColor;
		return this;
	}
	public LguplusExtras setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}
	public LguplusExtras setLandingType(final int landingType) {
		this.landingType = landingType;
		return this;
	}
	public int getTextColor() {
		return textColor;
	}
	public int getBackgroundColor() {
		return backgroundColor;
	}
	public int getLandingType() {
		return landingType;
	}
}
