/*
 * Names two median-rank regression variants; fromString matches a name ignoring case and returns
 * RELIASOFT for any unmatched or null text.
 */
package com.qualara.ac.paramdistfit.enums;

public enum MedianRankRegMethod {
    STANDARD, RELIASOFT;

    public static MedianRankRegMethod fromString(String value) {
        MedianRankRegMethod result = RELIASOFT;
        for (MedianRankRegMethod val : MedianRankRegMethod.values()) {
            if (val.name().equalsIgnoreCase(value)) {
                return val;
            }
        }
        return result;
    }
}
