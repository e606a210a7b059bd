// Stands in for the platform's string utilities (outside code): the members the callers use.
package com.qualara.utilities.strings;

import java.util.UUID;

public final class StringUtils {

    private StringUtils() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The number in s, or null when s is not an integer. */
    public static Integer toInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
