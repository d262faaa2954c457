// Stand-in for the AdMob mediation API (com.google.ads.mediation): what the host knows of the
// request. The adapter reads nothing from it.
package com.google.ads.mediation;

public class MediationAdRequest {
}
