package com.ibm.spss.common.licensing;

import java.io.File;

/**
 * Installs a downloaded product update; supplied by the host application.
 */
public interface InstallationHandler {
	/**
	 * @param installer - the downloaded full build or patch
	 * @param isPatch - true if the file is a patch installer
	 */
	public void performInstallation(File installer, boolean isPatch);
}
