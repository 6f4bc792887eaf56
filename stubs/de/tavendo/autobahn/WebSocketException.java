// Stand-in for the AutobahnAndroid 0.5 fork (de.tavendo.autobahn), served by no registry: the error connect throws.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
