/*
 * Stand-in for the app's backend: the table from action name to handler.
 */
package server;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Action names are the {@code ac} values. A handler may also be registered for one endpoint only
 * ({@link #onEndpoint}); that one wins over the general one when the same action is answered
 * differently by two transports.
 */
public final class Registry {

    /** A handler with its token rule. */
    static final class Route {
        final Auth auth;
        final Action action;

        Route(Auth auth, Action action) {
            this.auth = auth;
            this.action = action;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();

    /** Registers the handler of an action on every endpoint. */
    public Registry on(String action, Auth auth, Action handler) {
        routes.put(action, new Route(auth, handler));
        return this;
    }

    /** Registers the handler of an action on one endpoint (e.g. "api_new.php"). */
    public Registry onEndpoint(String endpoint, String action, Auth auth, Action handler) {
        routes.put(endpoint + "#" + action, new Route(auth, handler));
        return this;
    }

    Route find(String endpoint, String action) {
        Route r = routes.get(endpoint + "#" + action);
        return r != null ? r : routes.get(action);
    }

    /** The registered action names (with "endpoint#" for endpoint-only ones), sorted. */
    public Set<String> actions() {
        return new TreeSet<>(routes.keySet());
    }
}
