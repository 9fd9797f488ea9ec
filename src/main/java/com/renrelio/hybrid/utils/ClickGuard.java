/*
 * Drops repeated taps on views. guard reads each view's current click listener by reflection on
 * View's listener info and, when one is found, replaces it with the wrapper from wrap. The wrapper
 * remembers when it last let a click through and forwards a click only if none has passed yet or
 * the watch period has run out.
 */
package com.renrelio.hybrid.utils;

import android.os.SystemClock;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Ignores repeated taps: a guarded click listener runs at most once per watch period.
 */
public class ClickGuard {

    /**
     * Wraps the click listener each view already has.
     */
    public static void guard(int watchPeriodMillis, View... views) {
        for (View view : views) {
            View.OnClickListener listener = getOnClickListener(view);
            // Views with no listener, or whose listener could not be read, are left unchanged.
            if (listener != null) {
                view.setOnClickListener(wrap(watchPeriodMillis, listener));
            }
        }
    }

    public static View.OnClickListener wrap(final int watchPeriodMillis, final View.OnClickListener listener) {
        return new View.OnClickListener() {
            // Zero means no click has passed yet, so the first click always runs.
            private long lastClickTime = 0;

            @Override
            public void onClick(View view) {
                // elapsedRealtime counts from boot and ignores wall-clock changes, so setting the
                // clock cannot open or close the window.
                long now = SystemClock.elapsedRealtime();
                // With a period of 1000: a click at 5000 runs, one at 5600 is dropped (600 <
                // 1000), and one at 6000 runs (1000 is not < 1000). Dropped clicks leave
                // lastClickTime as it is, so the window counts from the last click that ran.
                if (lastClickTime != 0 && now - lastClickTime < watchPeriodMillis) {
                    return;
                }
                lastClickTime = now;
                listener.onClick(view);
            }
        };
    }

    /**
     * View has no getter for its click listener: it is read from View.ListenerInfo.
     */
    private static View.OnClickListener getOnClickListener(View view) {
        try {
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Field onClickListener = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            onClickListener.setAccessible(true);
            return (View.OnClickListener) onClickListener.get(listenerInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
