package com.seldelia.confluence.banner.utils;

public class StringUtils {


    /**
     * Throws so that even reflective instantiation fails.
     */
    private StringUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * The text without surrounding white space, or null when it is null or blank.
     */
    public static String trimToNull(String text) {
        return text == null || text.isBlank() ? null : text.trim();
    }
}
