/*
 * Stand-in for the app's web server, written for this project's tests and runs: a JDK HttpServer
 * that keeps users in memory and answers the form posts the app makes. A path it doesn't serve
 * gets 404, as does a path in `down`; an unknown user, or any request while `failing` is set, gets
 * ERROR.
 * Run on its own: java stubs/test/java/server/WebServerStub.java PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServerStub {
    public static class User {
        public String pass, registrationId, gmail, country;
        public boolean paid;
        public LocalDate registDate = LocalDate.now();
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Login ids whose purchase was paid for afterwards: is_postpaid answers PAID for them. */
    public final Set<String> postpaid = ConcurrentHashMap.newKeySet();
    /** Each request as "path" followed by its form, e.g. "newuser/checkid.php {login_id=...}". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Each reply of longpolling/receiver.php as "login_id: reply". */
    public final List<String> replies = new CopyOnWriteArrayList<>();
    public volatile boolean failing;
    /** Paths answered with 404, as if that page were gone. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    public WebServerStub(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        requests.add(path + " " + form);
        String answer = failing ? "ERROR" : down.contains(path) ? null : answer(path, form);
        byte[] body = (answer == null ? "Not Found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String path, Map<String, String> form) {
        String loginId = form.get("login_id");
        User user = loginId == null ? null : users.get(loginId);
        switch (path) {
        case "newuser/checkid.php":
            return user == null ? "OK" : "OVERLAP";
        case "newuser/regist.php":
            if (user == null) {
                user = new User();
                users.put(loginId, user);
            }
            user.pass = form.get("pass");
            user.registrationId = form.get("registration_id");
            user.gmail = form.get("gmail");
            user.country = form.get("country");
            return "OK";
        case "longpolling/receiver.php":
            replies.add(loginId + ": " + form.get("reply"));
            System.out.println("reply from " + loginId + ": " + form.get("reply"));
            return "OK";
        case "newuser/checkpass.php":
        case "newuser/is_postpaid.php":
        case "newuser/unlock.php":
        case "newuser/relock.php":
        case "newuser/registdate.php":
        case "newuser/is_paid.php":
            return user == null ? "ERROR" : answer(path, form, user);
        default:
            return null;
        }
    }

    private String answer(String path, Map<String, String> form, User user) {
        switch (path) {
        case "newuser/checkpass.php":
            return user.pass.equals(form.get("pass")) ? "OK" : "MISMATCH";
        case "newuser/is_postpaid.php":
            return postpaid.contains(form.get("login_id")) ? "PAID" : "NOTPAID";
        case "newuser/unlock.php":
        case "newuser/relock.php":
            user.paid = path.equals("newuser/unlock.php");
            return "OK";
        case "newuser/registdate.php":
            return user.registDate.toString();
        default:
            return user.paid ? "OK" : "NOTPAID";
        }
    }

    public static void main(String[] args) throws IOException {
        WebServerStub server = new WebServerStub(Integer.parseInt(args[0]));
        System.out.println("web server stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
