/*
 * Stand-in for the app's backend: a plain HTTP server on the loopback interface answering the
 * app's ?ac=<action> calls on api.php, apis.php, api_room.php, api_new.php and
 * payment/paymentapi.php from in-memory state. It runs in-process (start/stop, used by the start
 * command and the tests) or alone (main).
 */
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Usage from a test:
 * <pre>
 *   String base = BackendServer.start();      // "http://127.0.0.1:&lt;port&gt;"
 *   BaseApi.apiHost = BaseApi.apisHost = BaseApi.paymentHost = base;
 *   ...
 *   String code = BackendServer.phoneCode("13800000000");   // the "SMS" code
 *   BackendServer.stop();
 * </pre>
 * Every endpoint path is served on the one port, so the three host fields may all point at it.
 * Answers are JSON in the envelope of the endpoint (see {@link Reply}); uploads are served back
 * under /files/ and /img/ serves a placeholder picture for default avatars and icons.
 */
public final class BackendServer {

    /** The endpoint paths the app calls (without the leading "/"). */
    static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList(
            "api.php", "apis.php", "api_room.php", Call.NEW_ENDPOINT, "payment/paymentapi.php",
            "api_openapi.php"));

    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    private static BackendServer running;

    private final MockWebServer web = new MockWebServer();
    /** The same server on 127.0.0.1:80 for the app's fixed http URLs (hosts file), when it may listen there. */
    private final MockWebServer web80 = new MockWebServer();
    private boolean on80;
    private final Registry registry = new Registry();
    private volatile State state = new State();
    private String baseUrl;

    private BackendServer() {
        AccountActions.install(registry);
        ConfigActions.install(registry);
        VideoToyActions.install(registry);
        MainPageActions.install(registry);
        RoomActions.install(registry);
        PersonalActions.install(registry);
        SystemActions.install(registry);
        AnchorActions.install(registry);
        Songs.install(registry);
        RoomExtrasActions.install(registry);
        ShortVideoActions.install(registry);
        PkActions.install(registry);
        AnchorLinkActions.install(registry);
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                drainRecorded();
                return serve(request);
            }
        };
        web.setDispatcher(dispatcher);
        web80.setDispatcher(dispatcher);
    }

    // ---- lifecycle ------------------------------------------------------------------------

    /** Starts the server on a free loopback port (once per process) and returns its base URL. */
    public static synchronized String start() {
        return start(0);
    }

    /** Starts the server on the given loopback port (0 = any free one) and returns its base URL. */
    public static synchronized String start(int port) {
        if (running != null) {
            return running.baseUrl;
        }
        MOCK_LOG.setLevel(Level.WARNING);
        BackendServer s = new BackendServer();
        try {
            s.web.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not listen on 127.0.0.1:" + port, e);
        }
        try {
            s.web80.start(InetAddress.getByName("127.0.0.1"), 80);
            s.on80 = true;
        } catch (IOException e) {
            // port 80 taken or not allowed: only the fixed URLs (e.g. the short-video list) miss the server
        }
        s.baseUrl = "http://127.0.0.1:" + s.web.getPort();
        s.state.setBaseUrl(s.baseUrl);
        running = s;
        return s.baseUrl;
    }

    /** Stops the server; its state is dropped. */
    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        try {
            running.web.shutdown();
        } catch (IOException e) {
            // already closed
        }
        try {
            if (running.on80) {
                running.web80.shutdown();
            }
        } catch (IOException e) {
            // already closed
        }
        running = null;
    }

    public static synchronized boolean isRunning() {
        return running != null;
    }

    /** e.g. "http://127.0.0.1:40123"; null when not running. */
    public static synchronized String baseUrl() {
        return running == null ? null : running.baseUrl;
    }

    public static synchronized int port() {
        return running == null ? -1 : running.web.getPort();
    }

    /** The live state (accounts, sessions, codes, notices ...) of the running server. */
    public static synchronized State state() {
        return requireRunning().state;
    }

    /** Replaces the state by an empty one (e.g. between tests), keeping the port. */
    public static synchronized void reset() {
        BackendServer s = requireRunning();
        State fresh = new State();
        fresh.setBaseUrl(s.baseUrl);
        s.state = fresh;
    }

    /**
     * The code last "sent by SMS" to the phone by registerwithphone and not yet used, or null.
     * This is the only way to read it: answers never contain it.
     */
    public static String phoneCode(String phone) {
        return state().phoneCode(phone);
    }

    /** The action table, for later additions. */
    static synchronized Registry registry() {
        return requireRunning().registry;
    }

    private static BackendServer requireRunning() {
        if (running == null) {
            throw new IllegalStateException("backend stand-in is not running; call BackendServer.start()");
        }
        return running;
    }

    /** Runs the server alone: {@code server.BackendServer [port]}; stops on interrupt/exit. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String url = start(port);
        System.out.println("Backend stand-in listening on " + url);
        System.out.flush();
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
                done.countDown();
            }
        }));
        done.await();
    }

    // ---- serving --------------------------------------------------------------------------

    /** MockWebServer keeps every request for takeRequest(); nothing reads them, so drop them. */
    private void drainRecorded() {
        try {
            while (web.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                // dropped
            }
            while (on80 && web80.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                // dropped
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private MockResponse serve(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "/" : url.encodedPath();
        State st = state;

        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            State.StoredFile f = st.file(name);
            if (f == null) { // a sized variant the app asks for (ImageManager.toTypedUrl): the picture as sent
                f = st.file(name.replaceFirst("_[0-9]+_[0-9]+(\\.[A-Za-z0-9]+)$", "$1"));
            }
            if (f == null) {
                return plain(404, "not found");
            }
            MockResponse file = new MockResponse().setResponseCode(200).setHeader("Content-Type", f.contentType);
            if ("HEAD".equals(request.getMethod())) { // the size alone: a body would be read as the next answer
                return file.setHeader("Content-Length", f.bytes.length);
            }
            String range = request.getHeader("Range"); // a download that resumes asks for the rest: "bytes=<from>-"
            if (range != null && range.matches("bytes=\\d{1,9}-")) {
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                if (from >= f.bytes.length) {
                    return plain(416, "range not satisfiable");
                }
                return file.setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + (f.bytes.length - 1) + "/" + f.bytes.length)
                        .setBody(new Buffer().write(f.bytes, from, f.bytes.length - from));
            }
            return file.setBody(new Buffer().write(f.bytes));
        }
        MockResponse upload = ShortVideoActions.serveUpload(request, path, st);
        if (upload != null) {
            return upload;
        }
        MockResponse room = RoomSocket.serve(request, path, st);
        if (room != null) {
            return room;
        }
        if (path.startsWith("/img/")) {
            return new MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(Placeholder.PNG));
        }

        int php = path.indexOf(".php");
        if (php < 0) {
            return plain(path.equals("/") ? 200 : 404, path.equals("/") ? "backend stand-in" : "not found");
        }
        String endpoint = path.substring(1, php + 4);
        if (!ENDPOINTS.contains(endpoint)) {
            return plain(404, "not found");
        }

        Map<String, String> params = Call.newParams();
        Map<String, List<Call.Upload>> files = Call.newFiles();
        for (String name : url.queryParameterNames()) {
            List<String> values = url.queryParameterValues(name);
            String last = values.isEmpty() ? null : values.get(values.size() - 1);
            params.put(name, last == null ? "" : last);
        }
        byte[] body = request.getBody().readByteArray();
        Call.parseBody(request.getHeader("Content-Type"), body, params, files);

        String action = params.get("ac");
        if (action == null || action.isEmpty()) {
            // Retrofit form "api.php/<action>" (PhpPathInterceptor normally rewrites it to ?ac=)
            String rest = path.substring(php + 4);
            if (rest.startsWith("/") && rest.length() > 1) {
                action = rest.substring(1);
                int slash = action.indexOf('/');
                if (slash >= 0) {
                    action = action.substring(0, slash);
                }
            }
        }
        if (action == null) {
            action = "";
        }

        Call call = new Call(request.getMethod(), endpoint, action, params, files, baseUrl, st);
        st.logCall(endpoint, action, params);
        Reply reply = answer(call);
        return new MockResponse().setResponseCode(reply.isRaw() ? reply.httpStatus : 200)
                .setHeader("Content-Type", reply.isRaw() ? reply.contentType : "application/json; charset=utf-8")
                .setBody(new Buffer().write(reply.bodyBytes(endpoint)));
    }

    private Reply answer(Call call) {
        Registry.Route route = registry.find(call.endpoint(), call.action());
        if (route == null) {
            return Reply.unknownAction(call.action());
        }
        State st = call.state();
        synchronized (st) {
            if (route.auth == Auth.REQUIRED && call.user() == null) {
                return Reply.tokenInvalid();
            }
            if (route.auth == Auth.OPTIONAL && call.hasTokenParam() && call.user() == null) {
                return Reply.tokenInvalid();
            }
            try {
                Reply r = route.action.handle(call);
                return r == null ? Reply.ok("") : r;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return Reply.error("SERVER_ERROR", String.valueOf(e));
            }
        }
    }

    private static MockResponse plain(int code, String text) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8")
                .setBody(text);
    }
}
