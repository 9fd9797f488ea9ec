/*
 * Stand-in for the Places SDK's session token (package
 * com.google.android.libraries.places.api.model); see api/Places.java for why. Each newInstance()
 * is a new session.
 */
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
