package com.qualara.esri.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads the date and time values of Esri data: DBF dates ("yyyyMMdd"), map-service dates (epoch
 * milliseconds) and ISO dates ("yyyy-MM-dd"), all in UTC.
 */
public class DateTimeHelper {

    private static final DateTimeHelper THIS = new DateTimeHelper();

    private static final double MILLIS_PER_DAY = 24 * 3600 * 1000.0;

    private DateTimeHelper() {
    }

    public static DateTimeHelper getInstance() {
        return THIS;
    }

    /**
     * Days since 1970-01-01, with the time of day as a fraction: "20200115" gives 18276, and
     * "86400000" (epoch milliseconds) gives 1.
     */
    public double parseEsriDate(String value) throws ParseException {
        String s = value.trim();
        if (s.matches("\\d{8}")) {
            try {
                return parse("yyyyMMdd", s).getTime() / MILLIS_PER_DAY;
            } catch (ParseException e) {
                // not a calendar date: read below as epoch milliseconds
            }
        }
        if (s.matches("-?\\d+")) {
            return Long.parseLong(s) / MILLIS_PER_DAY;
        }
        return parse("yyyy-MM-dd", s).getTime() / MILLIS_PER_DAY;
    }

    /**
     * Seconds of the day of an "HH:mm:ss" text: "01:00:30" gives 3630.
     */
    public double parseTime(String value) throws ParseException {
        return parse("HH:mm:ss", value.trim()).getTime() / 1000.0;
    }

    private Date parse(String pattern, String s) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(s);
    }
}
