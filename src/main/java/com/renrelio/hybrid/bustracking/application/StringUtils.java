package com.renrelio.hybrid.bustracking.application;

public class StringUtils {

    /**
     * Left-pads with '0' to four characters, so an ETA "930" reads as "0930" (HHMM).
     */
    public static String padLeft(String eta) {
        StringBuilder padded = new StringBuilder(eta);
        while (padded.length() < 4) {
            padded.insert(0, '0');
        }
        return padded.toString();
    }
}
