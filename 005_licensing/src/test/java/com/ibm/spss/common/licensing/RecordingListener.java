/*
 * Collects every event a LicenseManager passes to its listener methods, in arrival order, so a
 * test can assert on what was reported or that nothing was. The copy-on-write list lets a test
 * read it while another thread adds to it.
 */
package com.ibm.spss.common.licensing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.spss.common.licensing.event.LicenseManagerActivateEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerAuthenticationEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerCheckLicenseEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerDeactivateEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerEventListener;
import com.ibm.spss.common.licensing.event.LicenseManagerProductUpdateEvent;

/**
 * A listener of the tests: keeps every event a LicenseManager tells it of.
 */
public class RecordingListener implements LicenseManagerEventListener {
	/**
	 * The event objects themselves, of all five kinds, in one list.
	 */
	public final List<Object> events = new CopyOnWriteArrayList<Object>();

	public void userAuthenticated(LicenseManagerAuthenticationEvent e) { events.add(e); }
	public void userActivated(LicenseManagerActivateEvent e) { events.add(e); }
	public void userDeactivated(LicenseManagerDeactivateEvent e) { events.add(e); }
	public void licenseFeatureChecked(LicenseManagerCheckLicenseEvent e) { events.add(e); }
	public void productUpdateAvailable(LicenseManagerProductUpdateEvent e) { events.add(e); }
}
