package com.ibm.spss.common.licensing.event;

import java.util.HashMap;

import com.ibm.spss.common.licensing.LicenseInfo;

/**
 * The server's answer to a reactivate request; listeners receive it as an activation.
 */
public class LicenseManagerReactivateEvent extends LicenseManagerActivateEvent {
	public LicenseManagerReactivateEvent(HashMap<String, LicenseInfo> licensedFeatures, String loginId, String uniqueId, String transactionID) {
		super(LicenseManagerResponseEventType.REACTIVATE, licensedFeatures, loginId, uniqueId, transactionID);
	}
}
