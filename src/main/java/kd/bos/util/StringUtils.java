/*
 * Null-safe emptiness check for strings; whitespace still counts as content.
 */
package kd.bos.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
