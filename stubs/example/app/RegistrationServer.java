/*
 * Stand-in for the app's registration server, http://app.example/app_2_regid/register, which
 * can't be had here. It takes the POST form fields regid, uuid and type, keeps each
 * registration under a session id that it makes, and answers {"sid":"..."}.
 * Run it with a port: java -cp target/classes example.app.RegistrationServer 8080
 * The app reaches it through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 */
package example.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RegistrationServer implements HttpHandler {

    /** Each registration's form fields, by the session id given for it. */
    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();

    /** Serves the handler on 127.0.0.1 at the port (0: any free one). */
    public static HttpServer start(HttpHandler handler, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app_2_regid/register", handler);
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        if (!fields.keySet().containsAll(List.of("regid", "uuid", "type"))) {
            answer(exchange, 400, "");
            return;
        }
        String sid = UUID.randomUUID().toString();
        registrations.put(sid, fields);
        answer(exchange, 200, "{\"sid\":\"" + sid + "\"}");
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new RegistrationServer(), Integer.parseInt(args[0]));
        System.out.println("Registration server on 127.0.0.1:" + args[0]);
    }
}
