/*
 * Stand-in for the draw server: GET /draws?after=DATE answers a JSON file's draws after DATE (all
 * without it); POST /register keeps and prints a token. Run: java stubs/DrawServer.java PORT FILE
 */
package stubs;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class DrawServer {
    public final List<String> tokens = new Vector<>();
    public final HttpServer server;

    public DrawServer(int port, String draws) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/draws", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            StringJoiner answer = new StringJoiner(",", "[", "]");
            Matcher draw = Pattern.compile("\\{[^{}]*\"drawDate\"\\s*:\\s*\"([^\"]*)\"[^{}]*}").matcher(draws);
            while (draw.find()) {
                if (query == null || draw.group(1).compareTo(query.replace("after=", "")) > 0) {
                    answer.add(draw.group());
                }
            }
            send(exchange, answer.toString());
        });
        server.createContext("/register", exchange -> {
            String token = new String(exchange.getRequestBody().readAllBytes());
            System.out.println("registered token " + token);
            tokens.add(token);
            send(exchange, "ok");
        });
        server.start();
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        exchange.sendResponseHeaders(200, text.getBytes().length);
        exchange.getResponseBody().write(text.getBytes());
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new DrawServer(Integer.parseInt(args[0]), Files.readString(Paths.get(args[1])));
    }
}
