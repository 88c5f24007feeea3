/*
 * Wraps a string as a single-quoted SQL literal with apostrophes doubled; null input returns null.
 */
package com.peldara.player.util;

public class DatabaseUtils {

    public static String sqlEscapeString(String value) {

        String result;

        if (value != null) {
            // For example, O'Brien becomes O''Brien, then 'O''Brien' once quoted.
            value = value.replaceAll("'", "''");
            result = "'" + value + "'";
        } else {
            result = null;
        }

        return result;
    }

}
