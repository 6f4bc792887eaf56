/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

import android.content.Context;

import java.util.EnumSet;

/** Process-wide initialisation of the peer connection factory. */
public final class OWTEngine {
    public enum NetworkType {
        UNKNOWN, ETHERNET, WIFI, CELLULAR, VPN, LOOPBACK
    }

    private static OWTEngine current;

    private Context applicationContext;
    private final EnumSet<NetworkType> ignoredNetworks = EnumSet.noneOf(NetworkType.class);
    private boolean initialized;

    private OWTEngine() {
    }

    public static synchronized OWTEngine create() {
        return new OWTEngine();
    }

    public OWTEngine setApplicationContext(Context context) {
        applicationContext = context;
        return this;
    }

    public OWTEngine addIgnoreNetworkType(NetworkType type) {
        ignoredNetworks.add(type);
        return this;
    }

    public void initialize() {
        if (applicationContext == null) {
            throw new IllegalStateException("application context not set");
        }
        synchronized (OWTEngine.class) {
            initialized = true;
            current = this;
        }
    }

    public static synchronized boolean isInitialized() {
        return current != null && current.initialized;
    }

    public static synchronized void destroy() {
        current = null;
    }
}
