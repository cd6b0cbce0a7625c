/*
 * Stand-in for the AHF Service Cluster endpoint, which can't be had here. It listens on 127.0.0.1
 * only and answers 200 to a request whose HTTP Basic credentials are the user name and password it
 * was started with, and 401 to any other.
 *
 * Start: java stubs/ServiceClusterStandIn.java <port> <user> <password>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ServiceClusterStandIn {
    /** Starts the stand-in on the port (0 for a free one) and returns the running server. */
    public static HttpServer start(int port, String user, String password) throws IOException {
        String expected = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean accepted = expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(accepted ? 200 : 401, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Service cluster stand-in listening on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }
}
