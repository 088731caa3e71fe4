package com.welrimex.ST_opamps.stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the maker's web services: a small HTTP server on 127.0.0.1 for the app host and
 * the tests. It answers the sample-and-buy API (bin/st/products/data.json?RPN_PRODUCT=<part>) with
 * the parts of stubs/web/sample_buy.json whose part number starts with the asked one (the part and
 * its orderable variants; none gives an empty parts array), and serves the plain files under
 * stubs/web/files/ (datasheet and material declaration PDFs, news and package images, schematic
 * pages), 404 for missing ones.
 * The folder is the system property st.web.dir (default stubs/web), the port st.web.port
 * (default 8765, 0 picks a free one). Point Constants.ROOT at it with st.root=http://127.0.0.1:<port>/.
 */
public class WebServer {

    public static final int PORT = Integer.getInteger("st.web.port", 8765);

    private final Path mDir = new File(System.getProperty("st.web.dir", "stubs/web")).getAbsoluteFile().toPath().normalize();
    private HttpServer mServer;
    private JsonNode mParts;

    /** Starts serving and returns the bound port. */
    public int start(int port) throws IOException {
        mParts = new ObjectMapper().readTree(mDir.resolve("sample_buy.json").toFile()).get("parts");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/bin/st/products/data.json")) {
                    sendSampleBuy(exchange, queryParameter(exchange.getRequestURI().getRawQuery(), "RPN_PRODUCT"));
                } else {
                    sendFile(exchange, mDir.resolve("files").resolve(path.substring(1)).normalize());
                }
            }
        });
        mServer.start();
        int boundPort = mServer.getAddress().getPort();
        System.out.println("Web stand-in on http://127.0.0.1:" + boundPort + "/");
        return boundPort;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void sendSampleBuy(HttpExchange exchange, String partNumber) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode answer = mapper.createObjectNode();
        ArrayNode parts = answer.putArray("parts");
        if (partNumber != null && !partNumber.isEmpty()) {
            for (JsonNode part : mParts) {
                if (part.path("part_number").asText().toUpperCase().startsWith(partNumber.toUpperCase())) {
                    parts.add(part);
                }
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
    }

    private void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (!file.startsWith(mDir.resolve("files")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String queryParameter(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
