package com.evlavex.utils.string;

/**
 * Formats values for aligned console output.
 */
public class EvlavexFormatter {

    /**
     * The number right-aligned, padded with spaces to the given width.
     */
    public static String getFormat(int number, int width) {
        return String.format("%" + width + "d", number);
    }
}
