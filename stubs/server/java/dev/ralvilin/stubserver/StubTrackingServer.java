package dev.ralvilin.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the vehicle-tracking server the app talks to (api/service/ApiService and
 * UserServerService), which can't be had. It runs on the JDK's HTTP server with Gson, keeps its
 * state in memory (seeded from stubs/server/resources/stub-server-seed.json) and computes every
 * answer from that state and the request.
 *
 * <p>Routes, as app.properties and HttpManager build them:
 * <ul>
 * <li>POST /user/getUserServerV2 (UserServerService)</li>
 * <li>POST /{domain}/serv/{ApiService path}, form or multipart; every call but authen/login needs
 * "Authorization: Basic {token}"</li>
 * <li>GET /{domain}/src/images/{path} and /{domain}/src/file/{path}: stored images (icons,
 * photos, signatures) and documents</li>
 * </ul>
 * Answers use the app's envelope: success, error, data, data_total (plus has_more_data for the
 * job list and can_show_all for the asset list).
 *
 * <p>Tests: {@code StubTrackingServer server = StubTrackingServer.start(8085); ... server.stop();}
 * (each start has fresh seeded state). On its own, from the project root:
 * {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=dev.ralvilin.stubserver.StubTrackingServer}
 * (port from USER_SERVER in src/main/assets/app.properties, or the first argument).
 */
public final class StubTrackingServer {

    /** Seed data on the test class path (stubs/server/resources). */
    public static final String SEED_RESOURCE = "/stub-server-seed.json";
    /** The same file when not on the class path, relative to the project root. */
    public static final String SEED_FILE = "stubs/server/resources/stub-server-seed.json";
    public static final String APP_PROPERTIES = "src/main/assets/app.properties";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final StubState state;

    private StubTrackingServer(HttpServer http, ExecutorService executor, StubState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
    }

    /**
     * Starts a server on localhost:port with state freshly seeded from the data file (port 0
     * picks a free port; see getPort()).
     */
    public static StubTrackingServer start(int port) throws IOException {
        StubState state;
        try (Reader reader = openSeed()) {
            state = new StubState(reader);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 50);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-tracking-server");
            t.setDaemon(true);
            return t;
        });
        StubTrackingServer server = new StubTrackingServer(http, executor, state);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /**
     * Stops serving and frees the port.
     */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The domain the seeded users belong to; API calls go to /{domain}/serv/.
     */
    public String getDomain() {
        return state.domain;
    }

    /**
     * The Firebase token last saved for a device id, null once deleted or never saved.
     */
    public String firebaseTokenOf(String deviceId) {
        return state.firebaseTokenOf(deviceId);
    }

    /**
     * Runs until stopped (Ctrl-C). Arguments: [port]; without one, the port of USER_SERVER in
     * src/main/assets/app.properties (read from the working directory, the project root).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portFromAppProperties();
        StubTrackingServer server = start(port);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        System.out.println("Stub tracking server on http://localhost:" + server.getPort() + "/ (domain "
                + server.getDomain() + "); Ctrl-C stops it.");
        stopped.await();
    }

    static int portFromAppProperties() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(APP_PROPERTIES)) {
            properties.load(in);
        }
        URI uri = URI.create(properties.getProperty("USER_SERVER").trim());
        return uri.getPort() > 0 ? uri.getPort() : 80;
    }

    private static Reader openSeed() throws IOException {
        InputStream in = StubTrackingServer.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            in = new FileInputStream(SEED_FILE);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            List<String> segments = new ArrayList<>();
            for (String s : exchange.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            String method = exchange.getRequestMethod();
            if (segments.equals(Arrays.asList("user", "getUserServerV2"))) {
                requirePost(method);
                sendJson(exchange, 200, state.userServer(read(exchange)));
                return;
            }
            if (segments.size() >= 3 && segments.get(1).equals("src")
                    && (segments.get(2).equals("images") || segments.get(2).equals("file"))) {
                serveFile(exchange, segments);
                return;
            }
            if (segments.size() >= 3 && segments.get(1).equals("serv")) {
                String domain = segments.get(0);
                if (!domain.equals(state.domain)) {
                    sendJson(exchange, 404, StubState.fail("UNKNOWN_DOMAIN"));
                    return;
                }
                requirePost(method);
                String endpoint = String.join("/", segments.subList(2, segments.size()));
                sendJson(exchange, 200, api(exchange, domain, endpoint));
                return;
            }
            sendJson(exchange, 404, StubState.fail("NOT_FOUND"));
        } catch (StubState.ApiException e) {
            sendJson(exchange, e.httpStatus, StubState.fail(e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, StubState.fail(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private JsonObject api(HttpExchange exchange, String domain, String endpoint) throws IOException {
        RequestData r = read(exchange);
        if (endpoint.equals("authen/login")) {
            return state.login(domain, r);
        }
        StubState.User u = state.authenticate(domain, exchange.getRequestHeaders().getFirst("Authorization"));
        if (endpoint.startsWith("transport/jobCard/") && endpoint.length() > "transport/jobCard/".length()) {
            return state.jobCard(u, endpoint.substring("transport/jobCard/".length()), r);
        }
        switch (endpoint) {
            case "mobile/firebase/saveToken":
                return state.saveFireBaseToken(u, r);
            case "mobile/firebase/deleteToken":
                return state.deleteFireBaseToken(u, r);
            case "mobile/pacjob/getPacJobList":
                return state.pacJobList(u, r);
            case "mobile/pacjob/getPacJobDetailById":
                return state.pacJobDetail(u, r);
            case "mobile/pacjob/signature/getSignaturePath":
                return state.signaturePath(u, r);
            case "mobile/pacjob/uploadPacJobPhoto":
                return state.uploadPacJobPhoto(u, r);
            case "mobile/pacjob/uploadPacJobSignature":
                return state.uploadPacJobSignature(u, r);
            case "mobile/pacjob/deletePacJobPhoto":
                return state.deletePacJobPhoto(u, r);
            case "mobile/pacjob/checkInBreakPoint":
                return state.checkInBreakPoint(u, r);
            case "mobile/pacjob/saveCheckOutJob":
                return state.checkOutJob(u, r);
            case "mobile/pacjob/saveMileageAndCheckOutJob":
                return state.saveMileageAndCheckOutJob(u, r);
            case "mobile/pacjob/getCurrentLocationByObject":
                return state.currentLocationByObject(u, r);
            case "mobile/pacjob/notificationZoneByJob":
                return state.notificationZoneByJob(u, r);
            case "mobile/address/getCurrentAddress":
                return state.currentAddress(u, r);
            case "mobile/common/getVehicleStatusList":
                return state.vehicleStatusList(u);
            case "transport/getViewJob":
                return state.viewJob(u, r);
            case "map/getAssetList":
                return state.assetList(u);
            case "map/getObjectList":
                return state.objectList(u, r);
            case "map/getRealTimeDataMobile":
                return state.realTimeData(u, r);
            case "map/getObjectExpireData":
                return state.objectExpireData(u, r);
            case "map/getLastPark":
                return state.lastPark(u, r);
            case "map/getHistory":
                return state.history(u, r);
            case "service/google/getGeoCode":
            case "service/esri/getGeoCode":
                return state.geoCode(u, r);
            default:
                throw new StubState.ApiException(404, "UNKNOWN_ENDPOINT " + endpoint);
        }
    }

    private void serveFile(HttpExchange exchange, List<String> segments) throws IOException {
        String method = exchange.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            throw new StubState.ApiException(405, "METHOD_NOT_ALLOWED");
        }
        if (!segments.get(0).equals(state.domain)) {
            throw new StubState.ApiException(404, "UNKNOWN_DOMAIN");
        }
        String key = String.join("/", segments.subList(2, segments.size()));
        StubState.StoredFile file = state.file(key);
        if (file == null) {
            throw new StubState.ApiException(404, "FILE_NOT_FOUND");
        }
        exchange.getResponseHeaders().set("Content-Type", file.contentType);
        if (method.equals("HEAD")) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.data);
        }
    }

    private static void requirePost(String method) {
        if (!method.equals("POST")) {
            throw new StubState.ApiException(405, "METHOD_NOT_ALLOWED");
        }
    }

    private static RequestData read(HttpExchange exchange) throws IOException {
        return RequestData.parse(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestBody());
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
