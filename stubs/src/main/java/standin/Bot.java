// Stand-in for the bot's HTTP endpoint (not the real bot): checks the secret and prints each accepted body.
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.util.function.*;

public final class Bot {
    /** Usage: Bot port secret. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], System.out::println);
    }

    /** Serves POST /mc-event on 127.0.0.1: 401 when x-jugaad-secret differs from the secret, else 204. */
    public static HttpServer start(int port, String secret, Consumer<String> bodies) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/mc-event", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean accepted = secret.equals(exchange.getRequestHeaders().getFirst("x-jugaad-secret"));
            if (accepted) bodies.accept(body);
            exchange.sendResponseHeaders(accepted ? 204 : 401, -1);
            exchange.close();
        });
        http.start();
        return http;
    }
}
