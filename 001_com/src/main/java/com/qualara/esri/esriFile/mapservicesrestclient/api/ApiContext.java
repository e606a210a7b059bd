/*
 * Carries a client's settings as string properties plus a locale; the query URL and page size live
 * under the keys queryURL and pagination, which the URL builder reads directly.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.api;

import com.qualara.utilities.strings.StringUtils;

import java.util.Locale;
import java.util.Properties;

public class ApiContext {

    protected Properties properties  = new Properties();
    protected Locale     locale;
    
    public String getQueryURL() {
        return properties.getProperty("queryURL");
    }

    public void setQuueryURL(String queryURL) {
        this.properties.setProperty("queryURL", queryURL);
    }
    
    /**
     * Parses the stored text through StringUtils.toInt; nothing is stored until setPagination is
     * called.
     */
    public Integer getPagination() {
        return StringUtils.toInt(properties.getProperty("pagination"));
    }
    
    public void setPagination(int pagination) {
        this.properties.setProperty("pagination", String.valueOf(pagination));
    }
    
    public Locale getLocale() {
        return locale;
    }
    
    public Properties getProperties() {
        return properties;
    }
}
