package com.ibm.spss.common.licensing.event;

/**
 * Is told of each license server response, by the LicenseManager it is registered with.
 */
public interface LicenseManagerEventListener {
	public void userAuthenticated(LicenseManagerAuthenticationEvent licenseEvent);

	public void userActivated(LicenseManagerActivateEvent licenseEvent);

	public void userDeactivated(LicenseManagerDeactivateEvent licenseEvent);

	public void licenseFeatureChecked(LicenseManagerCheckLicenseEvent licenseEvent);

	public void productUpdateAvailable(LicenseManagerProductUpdateEvent licenseEvent);
}
