// Stand-in for the AdMob mediation API (com.google.ads.mediation): the marker of an adapter's
// publisher extras.
package com.google.ads.mediation;

public interface NetworkExtras {
}
