package com.renrelio.hybrid.registration;

/**
 * Argument keys of the phone verification screens: the phone number and the country's ISO and
 * ISD codes, as EnterOTPScreen hands them to SmsVerificationFailed.
 */
public class WaitForSmsFragment {

    public static final String sPHONE = "phone";
    public static final String sISOCODE = "isocode";
    public static final String sISDCODE = "isdcode";
}
