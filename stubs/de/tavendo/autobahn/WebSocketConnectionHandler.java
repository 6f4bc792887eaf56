// Stand-in for the AutobahnAndroid 0.5 fork (de.tavendo.autobahn), served by no registry: WebSocketConnectionHandler,
// whose onOpen, onClose, onTextMessage, onRawTextMessage and onBinaryMessage all run on the main thread.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {
    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;
    public static final int CLOSE_PROTOCOL_ERROR = 4;
    public static final int CLOSE_INTERNAL_ERROR = 5;
    public static final int CLOSE_SERVER_ERROR = 6;

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    public void onRawTextMessage(byte[] payload) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
