/*
 * Background task that asks a WebSocket status endpoint for the app's settings and hands the reply
 * to the splash activity. doInBackground connects and sends one request, and the listener then
 * reacts from the library's threads by posting work to the UI thread. Every failure callback
 * closes the socket and runs HandleClose, which calls the home screen fragment's callWSApi again
 * while no data has arrived and the counter allows. After the constructor, isDataReceived and
 * connectionCount are read and written only inside UI-thread runnables. The activity must be a
 * SplashActivity, because close frames and replies cast it to one.
 */
package com.renrelio.hybrid;

import android.app.Activity;
import android.os.AsyncTask;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.renrelio.hybrid.splash.SplashActivity;

public class GetConnectionStatus extends AsyncTask<String, String, String> {
    private Activity mActivity;
    /**
     * Set once any text reply arrives; after that HandleClose no longer retries.
     */
    private boolean isDataReceived;
    /**
     * Counts retries made from this instance; the <= 10 check lets values 0 through 10 pass, so up
     * to 11 retries.
     */
    private int connectionCount=0;
    public GetConnectionStatus(Activity activity) {
        this.mActivity = activity;
        connectionCount=0;
    }

    /**
     * Posts to the UI thread itself, so it can be called from any thread. The error callbacks post
     * a runnable that posts again, so the check runs one queue turn later.
     */
    private void HandleClose(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isDataReceived){
                    if(connectionCount<=10){
                        HomeScreenFragment.mHomeScreenFragment.callWSApi();
                        connectionCount++;
                    }
                }
            }
        });

    }

    /**
     * Sends a close frame only when the socket is open, so a connection that never opened skips
     * it.
     */
    private void closeConnection(final WebSocket webSocket) {

        if(webSocket.isOpen()){
            webSocket.sendClose();
        }

    }


    private WebSocketAdapter mWebSocketAdapter = new WebSocketAdapter() {
        @Override
        public void handleCallbackError(final WebSocket websocket, final Throwable cause) throws Exception {
            super.handleCallbackError(websocket, cause);
            closeConnection(websocket);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    HandleClose();
                }
            });

        }
        // A close frame from the server dismisses the splash progress dialog; it does not start a
        // retry.
        @Override
        public void onCloseFrame(final WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onCloseFrame(websocket, frame);
            ((SplashActivity)mActivity).cancelProgressDialog();
        }

        @Override
        public void onConnectError(final WebSocket websocket, final WebSocketException exception) throws Exception {
            super.onConnectError(websocket, exception);
            closeConnection(websocket);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    HandleClose();
                }
            });

        }

        @Override
        public void onDisconnected(final WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
        }

        @Override
        public void onError(final WebSocket websocket, final WebSocketException cause) throws Exception {
            super.onError(websocket, cause);
            closeConnection(websocket);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    HandleClose();
                }
            });

        }

        @Override
        public void onSendError(final WebSocket websocket, final WebSocketException cause, final WebSocketFrame frame) throws Exception {
            super.onSendError(websocket, cause, frame);
            closeConnection(websocket);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    HandleClose();
                }
            });

        }

        // Any received text, including "Unknown Request", sets isDataReceived and stops later
        // retries. The socket is disconnected as soon as the runnable is queued, not after it
        // runs. Any other reply carries the app's settings, which the launcher keeps.
        @Override
        public void onTextMessage(final WebSocket websocket, final String text) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("WS received data :: "+text);
                    isDataReceived = true;
                    if(text != null && text.length() != 0){
                        if(text.equalsIgnoreCase("Unknown Request")){

                        } else {
                            ((SplashActivity)mActivity).setAppSettings(text);
                        }
                    }
                }
            });
            websocket.disconnect();

        }

        @Override
        public void onTextMessageError(final WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {
            super.onTextMessageError(websocket, cause, data);

            closeConnection(websocket);

            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    HandleClose();
                }
            });
        }

        @Override
        public void onUnexpectedError(final WebSocket websocket, final WebSocketException cause) throws Exception {
            super.onUnexpectedError(websocket, cause);
            closeConnection(websocket);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    HandleClose();
                }
            });
        }

    };




    @Override
    protected String doInBackground(String... strings) {
        try {
            // Connecting waits at most 40000 ms (40 s). connect() is synchronous on this
            // background thread, so the request is sent only after the handshake succeeds.
            WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(40000);

            WebSocket webSocket = factory.createSocket(mActivity.getString(R.string.status_uri));

            String request ="GetConStatus~Y";
            System.out.println("WS request data :: "+mActivity.getString(R.string.status_uri)+request);
            // The listener is added before connect so that callbacks from the handshake onward
            // reach it.
            webSocket.addListener(mWebSocketAdapter).connect().sendText(request);

        } catch (Exception e) {
            // Any failure to create, connect or send lands here and schedules the same retry check
            // that the listener uses.
            HandleClose();
        }
        // The result is not used; replies arrive through the listener, not through onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(String pI) {
        super.onPostExecute(pI);

    }


}
