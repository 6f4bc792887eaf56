// Stand-in for the AutobahnAndroid 0.5 fork (de.tavendo.autobahn), served by no registry, under the obfuscated names its
// caller uses: f = WebSocketConnectionHandler. a() = onOpen, a(int, String) = onClose, a(String) = onTextMessage,
// b(byte[]) = onRawTextMessage, a(byte[]) = onBinaryMessage. All run on the main thread.
package de.tavendo.autobahn;

public class f {
    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;
    public static final int CLOSE_PROTOCOL_ERROR = 4;
    public static final int CLOSE_INTERNAL_ERROR = 5;
    public static final int CLOSE_SERVER_ERROR = 6;

    public void a() {
    }

    public void a(int code, String reason) {
    }

    public void a(String payload) {
    }

    public void b(byte[] payload) {
    }

    public void a(byte[] payload) {
    }
}
