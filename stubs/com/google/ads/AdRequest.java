// Stand-in for the AdMob mediation API (com.google.ads), which no registry here serves: the error
// codes that an adapter reports.
package com.google.ads;

public final class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST,
		NO_FILL,
		NETWORK_ERROR,
		INTERNAL_ERROR
	}

	private AdRequest() {}
}
