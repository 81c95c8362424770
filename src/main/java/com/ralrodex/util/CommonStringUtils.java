package com.ralrodex.util;

/**
 * CommonStringUtils class is used for to check whether the string is null or empty
 */
public class CommonStringUtils {
    /**
     * The method isEmpty(String str) used for to check whether the string is null or empty
     */
    public static boolean isEmpty(String str) {
        // Null is checked first so isEmpty is never called on null; a string of only spaces is not
        // treated as empty.
        if (str == null || str.isEmpty()) return true;
        else return false;
    }
}
