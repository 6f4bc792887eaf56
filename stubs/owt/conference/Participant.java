/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

public final class Participant {
    public final String id;
    public final String role;
    public final String userId;

    Participant(String id, String role, String userId) {
        this.id = id;
        this.role = role;
        this.userId = userId;
    }
}
