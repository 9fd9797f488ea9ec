/*
 * Stand-in for the Google Directions client library's callback (package
 * com.akexorcist.googledirection), which no registry here serves.
 */
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {

    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
