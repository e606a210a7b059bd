package com.ibm.spss.common.licensing;

import java.util.Date;

/**
 * The licence state of one feature as reported by the license server.
 */
public class LicenseInfo {

	public enum LicenseStatus {
		UNKNOWN,
		LICENSED,
		LICENSE_DELETED,
		LICENSE_SUSPENDED,
		NOT_LICENSED,
		ACTIVATED,
		DEACTIVATED,
		ACTIVATED_ON_OTHER_MACHINE,
		ACTIVATION_ERROR,
		ACTIVATION_DENIED
	};

	private String featureName;
	private Boolean licensed;
	private LicenseStatus licenseStatus;
	private Date expiryDate;
	private Long expiryDaysLeft;

	public LicenseInfo(String featureName, Boolean licensed, LicenseStatus licenseStatus, Date expiryDate, Long expiryDaysLeft) {
		this.featureName = featureName;
		this.licensed = licensed;
		this.licenseStatus = licenseStatus;
		this.expiryDate = expiryDate;
		this.expiryDaysLeft = expiryDaysLeft;
	}

	public String getFeatureName() {
		return featureName;
	}

	/**
	 * @return true only if the server said so; a missing value counts as not licensed
	 */
	public boolean isLicensed() {
		return licensed != null && licensed.booleanValue();
	}

	public LicenseStatus getLicenseStatus() {
		return licenseStatus;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public Long getExpiryDaysLeft() {
		return expiryDaysLeft;
	}
}
