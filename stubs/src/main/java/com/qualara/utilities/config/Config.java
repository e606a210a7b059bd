// Stands in for the platform's configuration (outside code): settings read from the system properties.
package com.qualara.utilities.config;

public final class Config {

    private Config() {
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
