package com.ibm.spss.common.licensing.util;

import java.util.Locale;

/**
 * The operating system this JVM runs on.
 */
public class OSInfo {

	public enum OSType {
		WIN, MAC, LINUX, OTHER
	};

	public static OSType getOSType() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
		if (name.startsWith("windows")) {
			return OSType.WIN;
		} else if (name.startsWith("mac")) {
			return OSType.MAC;
		} else if (name.startsWith("linux")) {
			return OSType.LINUX;
		}
		return OSType.OTHER;
	}

	/**
	 * @return true on a 64-bit JVM
	 */
	public static boolean is64Bit() {
		return System.getProperty("os.arch", "").contains("64");
	}
}
