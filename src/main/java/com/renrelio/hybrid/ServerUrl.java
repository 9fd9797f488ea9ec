package com.renrelio.hybrid;

/**
 * Roots of the service's web pages. RenreLio sets both from the settings resource (web_uri);
 * HomeScreen then builds baseUrl from the stored website address and version and appends the
 * NEMT version to nemtBaseUrl.
 */
public class ServerUrl {

    public static String baseUrl = "";

    public static String nemtBaseUrl = "";
}
