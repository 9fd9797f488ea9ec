/*
 * Replaces the WebView's default JavaScript dialogs with the activity's AlertDialogs. Each handler
 * returns true, which tells the WebView that the app handles the dialog and will settle the
 * JsResult itself. The page's script waits until confirm or cancel is called.
 */
package com.renrelio.hybrid;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the web pages' alert() and confirm() as the app's own dialogs.
 */
public class JavaScriptChromeClient extends WebChromeClient {

    private BaseActivity mActivity;

    public JavaScriptChromeClient(BaseActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // A dialog cannot be shown on a finishing activity, so the result is cancelled at once to
        // release the waiting page.
        if (mActivity.isFinishing()) {
            result.cancel();
            return true;
        }
        // Not cancelable, because closing the dialog without a button would leave the JsResult
        // unsettled.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For alert, confirm() simply lets the page's script continue.
                        result.confirm();
                    }
                })
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (mActivity.isFinishing()) {
            result.cancel();
            return true;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here confirm() makes the page's confirm() return true; cancel() below
                        // makes it return false.
                        result.confirm();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .show();
        return true;
    }
}
