/*
 * Stand-in for the ride service's backend. The real one is a dispatch server that takes the
 * passengers' requests and commands the drivers' phones; it cannot be had here, so this is a plain
 * stand-in: an HTTP server on 127.0.0.1, started in-process, that answers every call the app makes
 * (data/server/WebServices) from its own in-memory state. There are no drivers and no timers: a
 * ride advances one step per set_travel poll. Places come from places.json beside this package.
 */
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /** version_status: 3 when the version the app sends >= lastVersion, 1 when >= minVersion, else 2. */
    public volatile int lastVersion = 1001;
    public volatile int minVersion = 1001;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String root;
    private final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, Integer> httpErrors = new ConcurrentHashMap<>();
    private State state;

    private Backend(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.root = "http://127.0.0.1:" + server.getAddress().getPort();
        this.state = new State(root);
    }

    /** A new server on 127.0.0.1, on a free port. */
    public static Backend start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            });
            Backend backend = new Backend(server, executor);
            server.createContext("/", backend::handle);
            server.setExecutor(executor);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Forgets all state: accounts, codes, trips, recorded requests and HTTP errors. */
    public synchronized void reset() {
        state = new State(root);
        actions.clear();
        lastRequests.clear();
        httpErrors.clear();
        lastVersion = 1001;
        minVersion = 1001;
    }

    /** The start-up address; its requests are recorded under the action "hello". */
    public String startUrl() {
        return root + "/hello";
    }

    public String baseUrl() {
        return root + "/api";
    }

    public String webUrl() {
        return root + "/web";
    }

    /** A registered account, optional info given, signed in (session set). */
    public synchronized Account addAccount(String mobile, String password) {
        Account account = state.newAccount(mobile, password, "سارا", "احمدی");
        account.optionalGiven = true;
        account.session = State.token();
        return account;
    }

    public synchronized Account account(String mobile) {
        return state.accounts.get(mobile);
    }

    /** The last 4-digit activation code "sent by SMS" to that mobile, or null. */
    public synchronized String code(String mobile) {
        return state.codes.get(mobile);
    }

    /** A ride whose driver has just accepted (status 1); the account is now in that trip. */
    public synchronized Trip startTrip(Account a) {
        State.Place from = state.places.get(0);
        State.Place to = state.places.get(1);
        Trip trip = state.newOrder(a, from.x, from.y, to.x, to.y, 0, 0, false, 1, a.defaultPay);
        state.assignDriver(trip);
        return trip;
    }

    /** The ACTION headers received, in order ("hello" for the start-up call, "upload" for the avatar). */
    public List<String> actions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    /** Body of the last request with that ACTION, or null. */
    public JsonObject lastRequest(String action) {
        return lastRequests.get(action);
    }

    /**
     * From now on, requests with this ACTION ("hello" for the start-up call) get this HTTP status
     * with no body; 0 answers them normally again.
     */
    public void failWith(String action, int httpStatus) {
        if (httpStatus == 0) {
            httpErrors.remove(action);
        } else {
            httpErrors.put(action, httpStatus);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/hello") || path.equals("/api") || path.equals("/upload")) {
                String action = path.equals("/hello") ? "hello"
                        : path.equals("/upload") ? "upload" : exchange.getRequestHeaders().getFirst("ACTION");
                if (action == null) {
                    send(exchange, 400, null, null);
                    return;
                }
                JsonObject request = path.equals("/upload") ? new JsonObject() : parse(body);
                if (path.equals("/upload")) {
                    String query = exchange.getRequestURI().getQuery();
                    request.addProperty("id", query != null && query.startsWith("id=") ? query.substring(3) : "");
                    request.addProperty("filedata", new String(body, StandardCharsets.ISO_8859_1).contains("name=\"filedata\""));
                }
                actions.add(action);
                lastRequests.put(action, request);
                Integer error = httpErrors.get(action);
                if (error != null) {
                    send(exchange, error, null, null);
                    return;
                }
                JsonObject reply;
                synchronized (this) {
                    reply = path.equals("/hello") ? hello(request)
                            : new Api(state, exchange.getRequestHeaders(), request).answer(action);
                }
                if (reply == null) {
                    send(exchange, 404, null, null);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/web")) {
                send(exchange, 200, "text/html; charset=utf-8", Pages.html(path.substring(4)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", Pages.png());
            } else if (path.startsWith("/pay/")) {
                String location;
                synchronized (this) {
                    location = Pages.unpaid(state, path.substring(5));
                }
                exchange.getResponseHeaders().set("Location", location);
                send(exchange, 302, null, null);
            } else {
                send(exchange, 404, null, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, null, null);
        } finally {
            exchange.close();
        }
    }

    private JsonObject hello(JsonObject request) {
        int version = request.has("version") ? request.get("version").getAsInt() : 0;
        JsonObject reply = Api.ok("");
        reply.addProperty("link", baseUrl());
        reply.addProperty("link_webview", webUrl());
        reply.addProperty("version_link", webUrl() + "/update");
        reply.addProperty("last_version", lastVersion);
        reply.addProperty("version_status", version >= lastVersion ? 3 : version >= minVersion ? 1 : 2);
        return reply;
    }

    private static JsonObject parse(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
