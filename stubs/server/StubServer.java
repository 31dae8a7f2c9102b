/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on 127.0.0.1:18080 (the port
 * that res/values/strings.xml names). It serves
 *   POST /login   form fields userName, password, orgNum, type. type 0 checks the password against the accounts in
 *                 accounts.txt (lines "orgNum,userName,password") and answers {"success":true,"password":TOKEN}, the
 *                 token derived from that password, or {"success":false}; type 1 checks a stored token instead.
 *   POST /update  the latest version info, read from version.json.
 *   GET  /files/N the file N of the folder files/ (the apkurl of version.json).
 * Data is read from its folder (default: stubs/) on each request. Start by hand: java stubs/server/StubServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public final class StubServer {

    public static final int PORT = 18080;

    private final Path dir;
    private HttpServer server;

    public StubServer(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs")).start();
        System.out.println("stub server on http://127.0.0.1:" + PORT + "/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/login", this::login);
        server.createContext("/update", exchange -> answer(exchange, Files.readAllBytes(dir.resolve("version.json"))));
        server.createContext("/files/", exchange -> answer(exchange,
                Files.readAllBytes(dir.resolve(exchange.getRequestURI().getPath().substring(1)))));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The token the app stores in place of the password: hex SHA-256 of the password. */
    public static String token(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String stored = null;
        for (String line : Files.readAllLines(dir.resolve("accounts.txt"))) {
            String[] account = line.split(",");
            if (account.length == 3 && account[0].equals(form.get("orgNum")) && account[1].equals(form.get("userName"))) {
                stored = account[2];
            }
        }
        String given = form.get("password");
        boolean ok = stored != null && ("1".equals(form.get("type")) ? token(stored).equals(given) : stored.equals(given));
        answer(exchange, (ok ? "{\"success\":true,\"password\":\"" + token(stored) + "\"}"
                : "{\"success\":false}").getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
