package com.renrelio.hybrid.utils;

/**
 * Marker animation on the osmdroid map. FutureTripDetailNew holds a field of this type and calls
 * nothing on it; it animates its driver marker itself.
 */
public class OSMarkerAnimation {
}
