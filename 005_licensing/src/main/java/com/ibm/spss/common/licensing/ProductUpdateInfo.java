/*
 * Holds one update-check answer in plain fields filled by the constructors; only the two download
 * URLs can be set afterwards. History items are appended one at a time to a list. Static
 * converters map the server's strings to the platform and status enums by case-insensitive name,
 * falling back to UNKNOWN, and map a platform back to its lowercase name.
 */
package com.ibm.spss.common.licensing;

import java.util.ArrayList;
import java.util.List;

/**
 * The license server's answer to a product update check: whether an update exists, where to
 * download it, and the history of the versions since the installed one.
 */
public class ProductUpdateInfo {

	/**
	 * UNKNOWN also serves as the result for any platform string that matches none of the other
	 * names.
	 */
	public enum PlatformType {
		WIN32, WIN64, MAC, LINUX, UNKNOWN
	};

	/**
	 * UNKNOWN is what convertToUpdateStatus returns for an unrecognised or null status.
	 */
	public enum UpdateStatus {
		OPTIONAL, MANDATORY, UPTODATE, UNKNOWN
	};

	private String partNumber;
	private PlatformType platform;
	private String language;
	private UpdateStatus updateStatus;
	private String newBuildVersion;
	private String fullBuildURL;
	/**
	 * Sizes are kept as the strings received and are never parsed here.
	 */
	private String fullBuildSize;
	private String patchBuildURL;
	private String patchBuildSize;
	/**
	 * Starts empty and grows through addUpdateHistoryItem. The getter returns this same list, so
	 * callers can change it too.
	 */
	private List<UpdateHistoryItem> updateHistory = new ArrayList<UpdateHistoryItem>();

	public ProductUpdateInfo(String partNumber, PlatformType platform, String language, UpdateStatus updateStatus) {
		// The short form leaves the version, URLs and sizes null, as for an answer with no
		// download.
		this(partNumber, platform, language, updateStatus, null, null, null, null, null);
	}

	public ProductUpdateInfo(String partNumber, PlatformType platform, String language, UpdateStatus updateStatus,
			String newBuildVersion, String fullBuildURL, String fullBuildSize, String patchBuildURL, String patchBuildSize) {
		this.partNumber = partNumber;
		this.platform = platform;
		this.language = language;
		this.updateStatus = updateStatus;
		this.newBuildVersion = newBuildVersion;
		this.fullBuildURL = fullBuildURL;
		this.fullBuildSize = fullBuildSize;
		this.patchBuildURL = patchBuildURL;
		this.patchBuildSize = patchBuildSize;
	}

	/**
	 * @return the platform the server names with this string ("win32", "win64", "mac", "linux"), or UNKNOWN
	 */
	public static PlatformType convertToPlatformType(String platform) {
		for (PlatformType platformType : PlatformType.values()) {
			// equalsIgnoreCase returns false for null, so a null string falls through to UNKNOWN,
			// while Mac, MAC and mac all match MAC.
			if (platformType.name().equalsIgnoreCase(platform)) {
				return platformType;
			}
		}
		return PlatformType.UNKNOWN;
	}

	/**
	 * @return the server's name of the platform
	 */
	public static String convertPlatformTypeToString(PlatformType platform) {
		// Locale.ENGLISH keeps the lowercasing independent of the default locale, so WIN64 becomes
		// win64 everywhere. A non-null platform is expected.
		return platform.name().toLowerCase(java.util.Locale.ENGLISH);
	}

	/**
	 * @return the status the server names with this string ("optional", "mandatory", "uptodate"); never null
	 */
	public static UpdateStatus convertToUpdateStatus(String status) {
		for (UpdateStatus updateStatus : UpdateStatus.values()) {
			// Matching uses the enum name ignoring case, so Mandatory matches but up to date does
			// not.
			if (updateStatus.name().equalsIgnoreCase(status)) {
				return updateStatus;
			}
		}
		return UpdateStatus.UNKNOWN;
	}

	public void addUpdateHistoryItem(UpdateHistoryItem item) {
		// Items are kept in the order added, and duplicates are not checked.
		updateHistory.add(item);
	}

	public List<UpdateHistoryItem> getUpdateHistory() {
		return updateHistory;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public PlatformType getPlatform() {
		return platform;
	}

	public String getLanguage() {
		return language;
	}

	public UpdateStatus getUpdateStatus() {
		return updateStatus;
	}

	public String getNewBuildVersion() {
		return newBuildVersion;
	}

	public String getFullBuildURL() {
		return fullBuildURL;
	}

	/**
	 * DownloadManager reads the URLs only in its constructor, so a replacement must be set before
	 * it is built.
	 */
	public void setFullBuildURL(String fullBuildURL) {
		this.fullBuildURL = fullBuildURL;
	}

	public String getFullBuildSize() {
		return fullBuildSize;
	}

	public String getPatchBuildURL() {
		return patchBuildURL;
	}

	/**
	 * Setting this to null makes a later DownloadManager take the full build even when a patch is
	 * wanted.
	 */
	public void setPatchBuildURL(String patchBuildURL) {
		this.patchBuildURL = patchBuildURL;
	}

	public String getPatchBuildSize() {
		return patchBuildSize;
	}

	/**
	 * One version in the update history.
	 */
	public class UpdateHistoryItem {
		private String buildVersion;
		private UpdateStatus updateStatus;
		private String description;

		/**
		 * As an inner, non-static class, each item can only be created through an existing
		 * ProductUpdateInfo instance.
		 */
		public UpdateHistoryItem(String buildVersion, UpdateStatus updateStatus, String description) {
			this.buildVersion = buildVersion;
			this.updateStatus = updateStatus;
			this.description = description;
		}

		public String getBuildVersion() {
			return buildVersion;
		}

		public UpdateStatus getUpdateStatus() {
			return updateStatus;
		}

		public String getDescription() {
			return description;
		}
	}
}
