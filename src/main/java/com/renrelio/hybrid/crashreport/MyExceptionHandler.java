package com.renrelio.hybrid.crashreport;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed by HomeScreen as the default handler: an uncaught exception is logged with its stack
 * trace, the given screen is started anew with the report in the extra "crash", and the crashed
 * process ends.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity mActivity;
    private final Class<?> mRestartClass;

    public MyExceptionHandler(Activity activity, Class<?> restartClass) {
        this.mActivity = activity;
        this.mRestartClass = restartClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Log.e("MyExceptionHandler", stackTrace.toString());

        Intent intent = new Intent(mActivity, mRestartClass);
        intent.putExtra("crash", stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
