/*
 * Carries the slot ID sent by the mediation server, bound by parameter name and passed to the ad
 * view.
 */
package com.google.ads.mediation.lguplus;

import com.google.ads.mediation.MediationServerParameters;

public class LguplusServerParameters extends MediationServerParameters {
	@Parameter(name = "slotID")
	public String slotID = null;
}
