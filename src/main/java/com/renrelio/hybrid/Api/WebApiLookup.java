package com.renrelio.hybrid.Api;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the one screen that currently takes replies of the command tasks. A task forwards its
 * reply with sendResponsePayload; the registered callback gets it on the main thread.
 */
public class WebApiLookup {

    private static WebApiLookup sWebApiLookup;
    private WebApiCallback mWebApiCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private WebApiLookup() {
    }

    public static synchronized WebApiLookup getInstance() {
        if (sWebApiLookup == null) {
            sWebApiLookup = new WebApiLookup();
        }
        return sWebApiLookup;
    }

    public void setWebApiCallback(WebApiCallback webApiCallback) {
        this.mWebApiCallback = webApiCallback;
    }

    /**
     * Passes the payload on as it is: onRequestSuccessful(cmd, payload).
     */
    public void sendResponsePayload(final String cmd, final String payload) {
        final WebApiCallback callback = mWebApiCallback;
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onRequestSuccessful(cmd, payload);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestSuccessful(cmd, payload);
                }
            });
        }
    }

    /**
     * Passes a failed request on: onRequestFailed(cmd, error). Connection_Universal uses it when
     * its caller is a host activity that takes no replies itself.
     */
    public void sendFailure(final String cmd, final String error) {
        final WebApiCallback callback = mWebApiCallback;
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onRequestFailed(cmd, error);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestFailed(cmd, error);
                }
            });
        }
    }
}
