package com.renrelio.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.customwidgets.ProgressDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends one command to the server over a WebSocket and hands the reply back on the UI thread.
 * Run with {cmd, payload}: the message is "cmd~payload" and the server answers "CMD~body".
 * <p>
 * The reply goes to the callback given at construction, as it came ("CMD~body"):
 * a WebApiCallback gets onRequestSuccessful(cmd, reply), a command task gets Process(reply),
 * and a host activity that takes no replies itself passes it to the screen registered with
 * WebApiLookup. When no reply comes, a WebApiCallback gets onRequestFailed(cmd, error) and a
 * command task gets Process("~" + error), whose command matches no task, so the task retries.
 * A screen (Fragment) that is no longer attached gets nothing.
 */
public class Connection_Universal extends AsyncTask<String, String, String> {

    private static final int CONNECTION_TIMEOUT = 40000;
    private static final int REPLY_TIMEOUT = 60000;

    private Context mContext;
    private Object mCallback;
    private boolean isShowProgress;
    private String mUri;
    private String mCommand = "";
    private String mError = "";
    private Dialog mProgressDialog;

    public Connection_Universal(Context context, Object callback, boolean isShowProgress, String uri) {
        this.mContext = context;
        this.mCallback = callback;
        this.isShowProgress = isShowProgress;
        this.mUri = uri;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isShowProgress && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mProgressDialog = ProgressDialog.show(mContext, "", "");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        mCommand = params[0];
        String payload = params.length > 1 ? params[1] : "";
        String message = mCommand + "~" + payload;

        final String[] reply = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        WebSocket webSocket = null;
        try {
            WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(CONNECTION_TIMEOUT);
            webSocket = factory.createSocket(mUri);
            webSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String text) {
                    if (reply[0] == null) {
                        reply[0] = text;
                    }
                    latch.countDown();
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                    latch.countDown();
                }

                @Override
                public void onError(WebSocket websocket, WebSocketException cause) {
                    mError = cause.getMessage();
                    latch.countDown();
                }
            });
            System.out.println("WS request data :: " + mUri + message);
            webSocket.connect();
            webSocket.sendText(message);
            if (!latch.await(REPLY_TIMEOUT, TimeUnit.MILLISECONDS)) {
                mError = "No reply from the server";
            }
        } catch (Exception e) {
            mError = String.valueOf(e.getMessage());
        } finally {
            if (webSocket != null) {
                webSocket.disconnect();
            }
        }
        System.out.println("WS received data :: " + reply[0]);
        return reply[0];
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mCallback instanceof Fragment && ((Fragment) mCallback).getContext() == null) {
            return;
        }

        if (result != null) {
            if (mCallback instanceof WebApiCallback) {
                ((WebApiCallback) mCallback).onRequestSuccessful(mCommand, result);
            } else if (getProcessMethod() != null) {
                process(result);
            } else {
                WebApiLookup.getInstance().sendResponsePayload(mCommand, result);
            }
        } else {
            if (mCallback instanceof WebApiCallback) {
                ((WebApiCallback) mCallback).onRequestFailed(mCommand, mError);
            } else if (getProcessMethod() != null) {
                process("~" + mError);
            } else {
                WebApiLookup.getInstance().sendFailure(mCommand, mError);
            }
        }
    }

    /**
     * The command tasks (community/tasks and the like) share no type; each has a public
     * Process(String) that takes the whole reply.
     */
    private Method getProcessMethod() {
        if (mCallback == null) {
            return null;
        }
        try {
            return mCallback.getClass().getMethod("Process", String.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private void process(String reply) {
        try {
            getProcessMethod().invoke(mCallback, reply);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
