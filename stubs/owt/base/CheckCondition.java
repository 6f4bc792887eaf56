/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

import java.util.logging.Logger;

/** Debug checks; a release build only reports them. */
public final class CheckCondition {
    private static final Logger LOG = Logger.getLogger("owt.base.CheckCondition");

    private CheckCondition() {
    }

    public static void DCHECK(Object object) {
        if (object == null) {
            LOG.warning("DCHECK failed: null object");
        }
    }

    public static void DCHECK(boolean condition) {
        if (!condition) {
            LOG.warning("DCHECK failed");
        }
    }
}
