/*
 * Carries the result of an activate request: a string-keyed map of LicenseInfo plus the login and
 * unique ids, tagged through the base event with the request's transaction id. The public
 * constructor fixes the type to ACTIVATE. The protected one lets a subclass keep the same fields
 * under another event type.
 */
package com.ibm.spss.common.licensing.event;

import java.util.HashMap;

import com.ibm.spss.common.licensing.LicenseInfo;

/**
 * The server's answer to an activate request: the licence state of each requested feature.
 */
public class LicenseManagerActivateEvent extends LicenseManagerEvent {
	/**
	 * Stored and returned as passed, not copied, so changes made by the sender or by a caller show
	 * through.
	 */
	private final HashMap<String, LicenseInfo> licensedFeatures;
	private final String loginId;
	private final String uniqueId;

	public LicenseManagerActivateEvent(HashMap<String, LicenseInfo> licensedFeatures, String loginId, String uniqueId, String transactionID) {
		this(LicenseManagerResponseEventType.ACTIVATE, licensedFeatures, loginId, uniqueId, transactionID);
	}

	/**
	 * Protected so that only subclasses in other packages can choose the event type.
	 */
	protected LicenseManagerActivateEvent(LicenseManagerResponseEventType eventType, HashMap<String, LicenseInfo> licensedFeatures,
			String loginId, String uniqueId, String transactionID) {
		super(eventType, transactionID);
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
