/*
 * Wraps a ProductUpdateInfo with the transaction id of the update check. The type is always
 * PRODUCT_UPDATE, and the info object is kept as given, not copied.
 */
package com.ibm.spss.common.licensing.event;

import com.ibm.spss.common.licensing.ProductUpdateInfo;

/**
 * The server's answer to a product update check.
 */
public class LicenseManagerProductUpdateEvent extends LicenseManagerEvent {
	private final ProductUpdateInfo productUpdateInfo;

	public LicenseManagerProductUpdateEvent(String transactionID, ProductUpdateInfo productUpdateInfo) {
		super(LicenseManagerResponseEventType.PRODUCT_UPDATE, transactionID);
		this.productUpdateInfo = productUpdateInfo;
	}

	public ProductUpdateInfo getProductUpdateInfo() {
		return productUpdateInfo;
	}
}
