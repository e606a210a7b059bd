/*
 * Carries the login and unique ids from a sign-in. The event type is fixed to AUTHENTICATE, and
 * the transaction id is always null.
 */
package com.ibm.spss.common.licensing.event;

/**
 * The server's answer to a sign-in.
 */
public class LicenseManagerAuthenticationEvent extends LicenseManagerEvent {
	private final String loginId;
	private final String uniqueId;

	public LicenseManagerAuthenticationEvent(String loginId, String uniqueId) {
		super(LicenseManagerResponseEventType.AUTHENTICATE, null);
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
