/*
 * Wraps a socket.io client for one URL and client id and forwards server events to JS as device
 * events. connect creates a new client with automatic reconnection turned off, attaches its
 * handlers and then connects. After an unexpected disconnect while the device is online it emits
 * "handle-connection-change" so that JS drives the reconnect, and it removes itself from
 * CurrentPdfSingleton if still stored there. Update events from other clients become annotation or
 * general update events depending on whether a file is open and on the payload's collection.
 */
package com.veltafen.pspdfkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIO {
    /**
     * Stays null until connect creates it, and remains null if the URL cannot be parsed.
     */
    private Socket socket;
    /**
     * clientId is compared with each update payload's "sync_client" to skip this client's own
     * changes.
     */
    private String url, clientId;
    private ReactApplicationContext reactContext;

    public SocketIO(String url, String clientId, ReactApplicationContext reactContext) {
        this.url = url;
        this.clientId = clientId;
        this.reactContext = reactContext;
    }

    public void connect() {
        Utils.emitRNMessage("info", "Socket: Init connection");
        try {
            // Connecting to the server
            IO.Options socketOptions = new IO.Options();
            // forceNew gives this instance its own manager instead of sharing one for the same
            // URL. With reconnection off, a dropped connection stays down until JS acts. WebSocket
            // is tried before polling.
            socketOptions.forceNew = true;
            socketOptions.reconnection = false;
            socketOptions.transports = new String[]{"websocket", "polling"};
            socket = IO.socket(url, socketOptions);

            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Utils.emitRNMessage("info", "Socket: Connected & authenticated");

                    sendRNEvent("socket-connected");

                    // Requests the server time on every connect, and the reply arrives through the
                    // "timestamp" listener below.
                    socket.emit("timestamp");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                @Override
                public void call(final Object... args) {
                    // Handled on a new thread so that the 500 ms wait and the connectivity check
                    // do not block the socket's event thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Short delay before checking the connection state
                                sleep(500);
                            } catch (InterruptedException e) {
                                Utils.emitRNMessage("error", "Socket: Disconnected - " + e.getMessage());
                            }

                            // Check if connected to the internet
                            ConnectivityManager connMgr = (ConnectivityManager) reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

                            boolean isConnectedOnline = activeNetwork != null && activeNetwork.isConnected();

                            // Drop the stored socket
                            if (CurrentPdfSingleton.INSTANCE.getSocket() == SocketIO.this) CurrentPdfSingleton.INSTANCE.setSocket(null);

                            Utils.emitRNMessage("info", "Socket: Disconnected - " + args[0]);
                            sendRNEvent("socket-disconnected");

                            // "io client disconnect" is the reason socket.io gives when the client
                            // itself disconnected, as in disconnect() below, so only other drops
                            // while online ask JS to reconnect.
                            if (isConnectedOnline && args != null && !args[0].toString().equalsIgnoreCase("io client disconnect")) {
                                Utils.emitRNMessage("info", "Device is connected to the internet");

                                // Controlled reconnect
                                sendRNEvent("handle-connection-change");
                            }
                        }
                    }.start();
                }
            }).on("update", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    try {
                        // The payload is expected as the first element of a JSON array.
                        final JSONArray arr = (JSONArray) args[0];
                        final JSONObject payload = (JSONObject) arr.get(0);
                        String syncClient = payload.getString("sync_client");

                        if (syncClient.equalsIgnoreCase(clientId)) {
                            // Changes made by this client are ignored
                        } else {
                            // Realtime updates
                            if (CurrentPdfSingleton.INSTANCE.getFileId() == null) {
                                sendRNEvent("incoming-general-updates");
                            } else {
                                if (payload.has("collection") && payload.getString("collection").equalsIgnoreCase("Notes")) {
                                    sendRNEvent("incoming-annotation-updates");
                                } else {
                                    if (payload.has("collection")) {
                                        sendRNEvent("incoming-general-updates");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Utils.emitRNMessage("error", "Native(SocketIO - Update event exception): " + e.toString());
                    }
                }
            }).on("timestamp", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    try {
                        final JSONObject payload = (JSONObject) args[0];
                        String timestamp = payload.getString("timestamp");

                        WritableMap params = Arguments.createMap();
                        // The server's timestamp string is passed on as {timestamp} in
                        // "receive-server-timestamp".
                        params.putString("timestamp", timestamp);

                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("receive-server-timestamp", params);
                    } catch (JSONException e) {
                        Utils.emitRNMessage("error", "Native(SocketIO - Timestamp event exception): " + e.toString());
                    }
                }
            });

            // Connect socket once the listeners are on, so a fast connect is not missed
            socket.connect();
        } catch (URISyntaxException e) {
            Utils.emitRNMessage("error", "Native(SocketIO - Connection exception): " + e.toString());
        }
    }

    public void disconnect() {
        // Does nothing if connect never created the client.
        if (socket != null) {
            socket.disconnect();
        }
    }

    private void sendRNEvent(String event) {
        // Events are dropped when no context was given.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, null);
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
