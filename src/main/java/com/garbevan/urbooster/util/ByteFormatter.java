/*
 * Turns a byte count into a short readable string by picking the largest power-of-1024 unit that
 * fits and formatting the quotient. Plain bytes and GB upward keep up to two fraction digits,
 * while KB and MB are rounded to whole numbers.
 */
package com.garbevan.urbooster.util;

import java.text.DecimalFormat;

public class ByteFormatter {

    /**
     * Formats the double value with at most two fraction digits.
     */
    private static String formatTwoDecimals(double dValue) {
        // With "#.##", trailing zeros are dropped, so 2.50 prints as "2.5" and 2.0 as "2".
        DecimalFormat form = new DecimalFormat("#.##");
        return form.format(dValue);
    }

    /**
     * Formats the double value to be a whole number without decimal.
     */
    private static String formatWholeNumber(double dValue) {
        DecimalFormat form = new DecimalFormat("#");
        return form.format(dValue);
    }

    /**
     * Safely formats the given number of bytes as bytes, KB, MB, etc.
     * Negative values are formatted as "0".
     */
    public static String formatBytes(long bytes) {
        // These are binary units, each 1024 times the previous one; EB is 2^60, which still fits
        // in a long.
        final long KB = 1024;
        final long MB = KB * 1024;
        final long GB = MB * 1024;
        final long TB = GB * 1024;
        final long PB = TB * 1024;
        final long EB = PB * 1024;
        // The branches below cover every long value, so this placeholder is always replaced.
        String byteUsed = "???";
        if (bytes < 0) {
            byteUsed = "0";
        } else if (bytes < KB) {
            double dValue = (double) bytes;
            byteUsed = formatTwoDecimals(dValue) + " bytes";
        } else if (bytes >= KB && bytes < MB) {
            double dValue = ((double) bytes) / KB;
            // Example: 1536 bytes gives 1.5, which the "#" pattern rounds half-even to "2 KB".
            byteUsed = formatWholeNumber(dValue) + " KB";
        } else if (bytes >= MB && bytes < GB) {
            double dValue = ((double) bytes) / MB;
            byteUsed = formatWholeNumber(dValue) + " MB";
        } else if (bytes >= GB && bytes < TB) {
            double dValue = ((double) bytes) / GB;
            // Example: 1610612736 bytes gives exactly 1.5, printed as "1.5 GB".
            byteUsed = formatTwoDecimals(dValue) + " GB";
        } else if (bytes >= TB && bytes < PB) {
            double dValue = ((double) bytes) / TB;
            byteUsed = formatTwoDecimals(dValue) + " TB";
        } else if (bytes >= PB && bytes < EB) {
            double dValue = ((double) bytes) / PB;
            byteUsed = formatTwoDecimals(dValue) + " PB";
        } else if (bytes >= EB) {
            double dValue = ((double) bytes) / EB;
            byteUsed = formatTwoDecimals(dValue) + " Eb";
        }
        return byteUsed;
    }
}
