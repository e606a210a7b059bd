// Stands in for the analytic framework API (outside code): the application named in the models it writes.
package com.qualara.analyticframework.api;

public interface ApplicationInfo {

    String getName();

    String getVersion();

    String getVendor();

    String getCopyrightNotice();
}
