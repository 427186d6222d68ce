package com.ixrovik.virtuoso.settings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static string helpers.
 */
public class StringUtils {

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for a non-empty string of decimal digits, e.g. "42"; false for "-1", "4.2" and "".
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The product id of a device QR code "MAC-PID-CHECKSUM", e.g. "4E57-9001-1f3" gives "9001".
     * Null for a code without a product id.
     */
    public static String getProductId(String qrCode) {
        if (qrCode == null) {
            return null;
        }
        String[] parts = qrCode.split("-");
        if (parts.length < 3) {
            return null;
        }
        return parts[1];
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" time into the default locale's date and time format.
     * A string in another form is returned unchanged.
     */
    public static String formatDisplayTime(String time) {
        if (isEmpty(time)) {
            return time;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } catch (ParseException e) {
            return time;
        }
    }
}
