// Stand-in for the AutobahnAndroid 0.5 fork (de.tavendo.autobahn), served by no registry: WebSocketConnection, a small
// working client over okhttp3's WebSocket. The handler is called on the main thread: onOpen, onTextMessage /
// onBinaryMessage, and one onClose (code CLOSE_* of WebSocketConnectionHandler and a reason; a refused upgrade gives
// CLOSE_SERVER_ERROR with "Server error <status> (<message>)"). A disconnect asked for by the app ends with
// onClose(CLOSE_NORMAL, null).
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketConnection implements de.tavendo.autobahn.WebSocket {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WebSocket socket;
    private volatile boolean open;
    private volatile boolean closeReported;
    private volatile boolean closedByApp;
    private WebSocketConnectionHandler handler;

    @Override
    public boolean isConnected() {
        return socket != null && open;
    }

    @Override
    public void connect(String wsUri, WebSocketConnectionHandler connectionHandler) throws WebSocketException {
        if (socket != null) {
            throw new WebSocketException("already connected");
        }
        if (wsUri == null || !(wsUri.startsWith("ws://") || wsUri.startsWith("wss://"))) {
            throw new WebSocketException("unsupported scheme in " + wsUri);
        }
        Request request;
        try {
            request = new Request.Builder().url(wsUri).build();
        } catch (IllegalArgumentException ex) {
            throw new WebSocketException("invalid WebSockets URI: " + ex.getMessage());
        }
        this.handler = connectionHandler;
        this.closeReported = false;
        this.closedByApp = false;
        socket = CLIENT.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null && !closeReported) {
                            handler.onOpen();
                        }
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null && !closeReported) {
                            handler.onTextMessage(text);
                        }
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                final byte[] data = bytes.toByteArray();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null && !closeReported) {
                            handler.onBinaryMessage(data);
                        }
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (closedByApp) {
                    reportClose(WebSocketConnectionHandler.CLOSE_NORMAL, null);
                } else {
                    reportClose(WebSocketConnectionHandler.CLOSE_CONNECTION_LOST, "closed by server (" + code + (reason == null || reason.isEmpty() ? "" : ", " + reason) + ")");
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (closedByApp) {
                    reportClose(WebSocketConnectionHandler.CLOSE_NORMAL, null);
                } else if (response != null && response.code() != 101) {
                    reportClose(WebSocketConnectionHandler.CLOSE_SERVER_ERROR, "Server error " + response.code() + " (" + response.message() + ")");
                } else if (!open) {
                    reportClose(WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT, String.valueOf(t.getMessage()));
                } else {
                    reportClose(WebSocketConnectionHandler.CLOSE_CONNECTION_LOST, String.valueOf(t.getMessage()));
                }
            }
        });
    }

    private void reportClose(final int code, final String reason) {
        open = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (closeReported) {
                    return;
                }
                closeReported = true;
                socket = null;
                if (handler != null) {
                    handler.onClose(code, reason);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public void sendTextMessage(String payload) {
        WebSocket current = socket;
        if (current != null && open && payload != null) {
            current.send(payload);
        }
    }

    /** Closes the connection; codes below 1000 (such as 0) mean a normal close. */
    @Override
    public void disconnect(int code) {
        WebSocket current = socket;
        if (current == null) {
            return;
        }
        closedByApp = true;
        open = false;
        int closeCode = code >= 1000 && code < 5000 ? code : 1000;
        if (!current.close(closeCode, null)) {
            current.cancel();
        }
    }

    /** okhttp sends the pings itself (every 30 s), so the connection is kept alive without an explicit frame. */
    @Override
    public void sendPing() {
    }
}
