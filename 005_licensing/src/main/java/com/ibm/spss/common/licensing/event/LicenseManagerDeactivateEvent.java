/*
 * Carries only the login and unique ids with the request's transaction id. The event type is fixed
 * to DEACTIVATE, and no feature map is attached.
 */
package com.ibm.spss.common.licensing.event;

/**
 * The server's answer to a deactivate request.
 */
public class LicenseManagerDeactivateEvent extends LicenseManagerEvent {
	private final String loginId;
	private final String uniqueId;

	public LicenseManagerDeactivateEvent(String loginId, String uniqueId, String transactionID) {
		super(LicenseManagerResponseEventType.DEACTIVATE, transactionID);
		this.loginId = loginId;
		this.uniqueId = uniqueId;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getUniqueId() {
		return uniqueId;
	}
}
