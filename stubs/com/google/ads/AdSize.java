// Stand-in for the AdMob mediation API (com.google.ads): the size of the slot that the host asks
// an adapter to fill.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * An ad of width x height suits this slot when it fits inside it and fills at least four
	 * fifths of each side.
	 */
	public boolean isSizeAppropriate(int width, int height) {
		return width <= this.width && height <= this.height
				&& width * 5 >= this.width * 4 && height * 5 >= this.height * 4;
	}
}
