package com.renrelio.hybrid.utils;

/**
 * Formats phone numbers for display.
 */
public class HbssPhoneNumParser {

    /**
     * A 10-digit number (or 11 digits with a leading 1) becomes "(555) 555-0100"; anything else
     * is returned as it is.
     */
    public static String FormatPhoneNum(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        String digits = phoneNumber.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (digits.length() != 10) {
            return phoneNumber;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }
}
