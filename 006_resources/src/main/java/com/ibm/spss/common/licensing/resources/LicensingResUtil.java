package com.ibm.spss.common.licensing.resources;

import java.net.URL;
import java.util.ResourceBundle;

/**
 * Looks up the licensing texts, mnemonics and images for the default locale.
 */
public class LicensingResUtil {

	private static ResourceBundle getBundle() {
		// ResourceBundle caches the bundles, and a changed default locale selects another one.
		return ResourceBundle.getBundle(LicensingResBundle.getDefaultResourceBundleName());
	}

	/**
	 * @return the IDS_ text of the key; throws MissingResourceException for an unknown key
	 */
	public static String getString(String key) {
		return getBundle().getString(key);
	}

	/**
	 * @return the IDK_ key code of a mnemonic
	 */
	public static Integer getAccessKey(String key) {
		return (Integer) getBundle().getObject(key);
	}

	/**
	 * @return the URL of an image in the image folder of the bundle, or null if there is none
	 */
	public static URL getImageResource(String name) {
		return LicensingResUtil.class.getClassLoader().getResource(LicensingResBundle.getImageFolder() + name);
	}
}
