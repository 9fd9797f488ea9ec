/*
 * Stand-in for the Places SDK's AutocompleteSupportFragment (package
 * com.google.android.libraries.places.widget); see api/Places.java for why. The app only declares a
 * field of this type (HomeScreenFragment) and never creates or shows one.
 */
package com.google.android.libraries.places.widget;

import androidx.fragment.app.Fragment;

public class AutocompleteSupportFragment extends Fragment {
}
