// Replacement for the partner API that PAMLinkExternalClientUserService calls (its hosts can't be
// reached here): POST /api/External/LinkExternalClientUser on the JDK's built-in HTTP server, on
// loopback only, written from that caller alone. Users are kept in memory.
//
// Run on its own: mvn -q compile exec:java
//     -Dexec.args="<client id> <client secret> [port]"
package partnerapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkExternalClientUserServer {

    public static final String LINK_PATH = "/api/External/LinkExternalClientUser";
    public static final String CONNECT_PATH = "/connect";
    private static final String[] OPTIONAL_FIELDS = {"FirstName", "LastName", "Email", "PhoneNumber", "EmployeeID", "UserType"};

    private final String clientId;
    private final String clientSecret;
    private final HttpServer server;
    /** Linked users by "EmployerID/UniqueUserID". */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Keys of users by the token in their connect link. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private LinkExternalClientUserServer(String clientId, String clientSecret, int port) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(LINK_PATH, this::link);
        server.createContext(CONNECT_PATH, this::connect);
        server.start();
    }

    /** Starts a server that accepts these credentials; port 0 takes a free one. */
    public static LinkExternalClientUserServer start(String clientId, String clientSecret, int port) throws IOException {
        return new LinkExternalClientUserServer(clientId, clientSecret, port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void link(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "Method not allowed");
            return;
        }
        if (!clientId.equals(exchange.getRequestHeaders().getFirst("Client_Id"))
                || !clientSecret.equals(exchange.getRequestHeaders().getFirst("Client_Secret"))) {
            send(exchange, 401, "Client credentials not accepted");
            return;
        }
        JSONObject request;
        try {
            request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "Body is not JSON");
            return;
        }
        String employerId = request.optString("EmployerID");
        String uniqueUserId = request.optString("UniqueUserID");
        if (employerId.isEmpty() || uniqueUserId.isEmpty()) {
            send(exchange, 400, "EmployerID and UniqueUserID are required");
            return;
        }
        try {
            String key = employerId + "/" + uniqueUserId;
            JSONObject[] created = new JSONObject[1];
            JSONObject user = users.computeIfAbsent(key, k -> created[0] = newUser(k));
            synchronized (user) {
                for (String field : OPTIONAL_FIELDS) {
                    if (request.has(field)) {
                        user.put(field, request.get(field));
                    }
                }
                JSONObject response = new JSONObject();
                response.put("ConnectLink", baseUrl() + CONNECT_PATH + "?token=" + user.getString("token"));
                response.put("Balance", user.get("Balance"));
                response.put("Status", created[0] != null ? "Linked" : "AlreadyLinked");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, response.toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, e.getMessage());
        }
    }

    private JSONObject newUser(String key) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, key);
        try {
            return new JSONObject().put("token", token).put("Balance", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connect link's page: which linked user its token belongs to. */
    private void connect(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String token = query == null ? "" : query.replaceFirst("^.*?(?:^|&)token=([^&]*).*$", "$1");
        String key = tokens.get(token);
        if (key == null) {
            send(exchange, 404, "Unknown token");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(exchange, 200, "Connected: " + key);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: LinkExternalClientUserServer <client id> <client secret> [port]");
            System.exit(2);
        }
        LinkExternalClientUserServer server = start(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("Partner API replacement listening on " + server.baseUrl() + LINK_PATH);
    }
}
