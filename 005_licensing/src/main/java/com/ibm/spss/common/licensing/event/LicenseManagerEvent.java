package com.ibm.spss.common.licensing.event;

/**
 * A response of the license server, handed to the LicenseManagerEventListeners.
 */
public abstract class LicenseManagerEvent {

	public enum LicenseManagerResponseEventType {
		AUTHENTICATE,
		ACTIVATE,
		DEACTIVATE,
		CHECK_USER_LICENSE,
		PRODUCT_UPDATE,
		REACTIVATE
	};

	private final LicenseManagerResponseEventType eventType;
	private final String transactionID;

	protected LicenseManagerEvent(LicenseManagerResponseEventType eventType, String transactionID) {
		this.eventType = eventType;
		this.transactionID = transactionID;
	}

	public LicenseManagerResponseEventType getEventType() {
		return eventType;
	}

	/**
	 * @return the id of the request this event answers, or null if the response has none
	 */
	public String getTransactionID() {
		return transactionID;
	}
}
