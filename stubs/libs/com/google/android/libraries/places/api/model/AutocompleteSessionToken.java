/*
 * Stand-in for the Places SDK's session token (package
 * com.google.android.libraries.places.api.model); see api/Places.java for why. Each newInstance()
 * is a new session, told apart by a random id.
 */
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public final class AutocompleteSessionToken {

    private final String id = UUID.randomUUID().toString();

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }

    @Override
    public String toString() {
        return id;
    }
}
