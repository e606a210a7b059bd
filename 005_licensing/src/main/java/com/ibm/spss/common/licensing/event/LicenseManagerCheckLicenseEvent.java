/*
 * Holds the string-keyed LicenseInfo map and the user's ids from a license check. The type is
 * fixed to CHECK_USER_LICENSE, and the request's transaction id is passed to the base event.
 */
package com.ibm.spss.common.licensing.event;

import java.util.HashMap;

import com.ibm.spss.common.licensing.LicenseInfo;

/**
 * The server's answer to a license check: the licence state of each requested feature.
 */
public class LicenseManagerCheckLicenseEvent extends LicenseManagerEvent {
	/**
	 * Stored as given, and the getter returns the same map, so callers share it with the sender.
	 */
	private final HashMap<String, LicenseInfo> licensedFeatures;
	private final String loginId;
	private final String uniqueId;

	public LicenseManagerCheckLicenseEvent(HashMap<String, LicenseInfo> licensedFeatures, String loginId, String uniqueId, String transactionID) {
		super(LicenseManagerResponseEventType.CHECK_USER_LICENSE, transactionID);
		this.licensedFeatures = licensedFeatures;
		this.loginId = loginId;
		this.uniqueId = uniqueId;
	}

	public HashMap<String, LicenseInfo> getLicensedFeatures() {
		return licensedFeatures;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getUniqueId() {
		return uniqueId;
	}
}
