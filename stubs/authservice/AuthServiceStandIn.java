// Stand-in for the plug-in's auth service, a licence server that cannot be had here. It listens on
// loopback and refuses every request, whatever it asks: {"status":false}, with no app id and no URL.
// Start: java -cp target/classes authservice.AuthServiceStandIn [port]
package authservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AuthServiceStandIn {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("auth service stand-in refusing all on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
