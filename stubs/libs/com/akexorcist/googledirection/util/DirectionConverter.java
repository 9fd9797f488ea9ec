/*
 * Stand-in for the Google Directions client library's converter (package
 * com.akexorcist.googledirection.util), which no registry here serves. The app ignores what
 * createTransitPolyline returns and draws the step points itself on its osmdroid map, so it
 * returns nothing.
 */
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.akexorcist.googledirection.model.Step;

import java.util.List;

public class DirectionConverter {

    private DirectionConverter() {
    }

    public static void createTransitPolyline(Context context, List<Step> stepList, int width, int color,
                                             int otherWidth, int otherColor) {
    }
}
