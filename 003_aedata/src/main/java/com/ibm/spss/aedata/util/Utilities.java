/*
 * Two static helpers. One is a linear search for an int in an array, returning false for an empty
 * array. The other copies every entry from one string map into another, overwriting equal keys.
 */
package com.ibm.spss.aedata.util;

import java.util.Map;

/**
 * Some regular tools
 */
@Copyright()
public class Utilities {

    public static boolean arrayIntContains(int[] nums, int target) {
        for (int num : nums) {
            if (num == target) {
                return true;
            }
        }
        return false;
    }

    public static void updateMapping(Map<String, String> fullMap, Map<String, String> newMap) {
        for (String newKey : newMap.keySet()) {
            fullMap.put(newKey, newMap.get(newKey));
        }
    }
}
