/*
 * Stand-in for the app's registration server, https://app.example/app_2_regid/register, which
 * can't be had here. It takes the POST form fields regid, uuid and type, keeps each
 * registration under a session id that it makes, and answers {"sid":"..."}.
 * It serves TLS with the key of the JVM's javax.net.ssl.keyStore, and is reached through the
 * https proxy that it serves at the port; every tunnel through that proxy leads to it.
 * Run it with a port: java -Djavax.net.ssl.keyStore=target/app.example.p12
 *   -Djavax.net.ssl.keyStorePassword=changeit -cp target/classes example.app.RegistrationServer 8443
 * The app reaches it through the JVM's https.proxyHost=127.0.0.1 and https.proxyPort=<port>,
 * trusting the key through javax.net.ssl.trustStore.
 */
package example.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class RegistrationServer implements HttpHandler {

    /** Each registration's form fields, by the session id given for it. */
    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();

    /** Serves the handler over TLS, and at the port (0: any free one) on 127.0.0.1 the proxy that leads to it; closing the proxy stops both. */
    public static ServerSocket start(HttpHandler handler, int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/app_2_regid/register", handler);
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (proxy) {
                while (true) {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, server.getAddress())).start();
                }
            } catch (IOException closed) {
                server.stop(0);
            }
        }).start();
        return proxy;
    }

    /** Answers the client's CONNECT request, then carries the bytes both ways between it and the server. */
    private static void tunnel(Socket client, InetSocketAddress server) {
        try (client; Socket target = new Socket(server.getAddress(), server.getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder request = new StringBuilder();
            while (request.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c == -1) {
                    return;
                }
                request.append((char) c);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> {
                try {
                    target.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException closed) {
                }
            });
            back.start();
            in.transferTo(target.getOutputStream());
            target.shutdownOutput();
            back.join();
        } catch (IOException | InterruptedException closed) {
        }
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

    public static void main(String[] args) throws Exception {
        start(new RegistrationServer(), Integer.parseInt(args[0]));
        System.out.println("Registration server behind the proxy on 127.0.0.1:" + args[0]);
    }
}
