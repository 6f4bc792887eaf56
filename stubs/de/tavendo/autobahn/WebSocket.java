// Stand-in for the AutobahnAndroid 0.5 fork (de.tavendo.autobahn), served by no registry: WebSocket, the connection
// interface (the fork adds disconnect(code) and sendPing).
package de.tavendo.autobahn;

public interface WebSocket {
    boolean isConnected();

    void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException;

    void sendTextMessage(String payload);

    void disconnect(int code);

    void sendPing();
}
