// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the error codes that an
// AdListener is given.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {}
}
