// Stand-in for the AutobahnAndroid 0.5 fork (de.tavendo.autobahn), served by no registry, under the obfuscated names its
// caller uses: d = WebSocket. a() = isConnected, a(uri, handler) = connect, a(String) = sendTextMessage,
// a(int) = disconnect(code), b() = sendPing.
package de.tavendo.autobahn;

public interface d {
    boolean a();

    void a(String wsUri, f handler) throws WebSocketException;

    void a(String payload);

    void a(int code);

    void b();
}
