// Stands in for the time-series library's date helper (outside code): epoch milliseconds to the
// framework's date (days since the epoch) and timestamp (seconds since the epoch) numbers.
package com.qualara.ac.actimeseries.datetime;

public class DateTimeHelper {

    private static final DateTimeHelper INSTANCE = new DateTimeHelper();

    public static DateTimeHelper getInstance() {
        return INSTANCE;
    }

    /** Days since the epoch, with the time of day as the fraction. */
    public double convertToCFDate(long millis) {
        return millis / 86400000.0;
    }

    /** Seconds since the epoch. */
    public double convertToCFTimeTimestamp(long millis) {
        return millis / 1000.0;
    }
}
