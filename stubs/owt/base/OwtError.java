/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

public class OwtError {
    public final int errorCode;
    public final String errorMessage;

    public OwtError(String errorMessage) {
        this(0, errorMessage);
    }

    public OwtError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
