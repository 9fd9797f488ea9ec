package com.renrelio.hybrid.Api;

/**
 * Receiver of server replies. Connection_Universal hands a callback the reply as it came,
 * "CMD~body"; WebApiLookup hands the registered callback what a command task forwards.
 */
public interface WebApiCallback {

    void requestData(String requestCode, String data);

    void onRequestSuccessful(String requestCode, String response);

    void onRequestFailed(String requestCode, String error);
}
