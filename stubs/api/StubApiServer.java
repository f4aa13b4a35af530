/*
 * Stand-in for the app's web API (its server can't be had here): serves the files of stubs/api on 127.0.0.1.
 * In served .json files "{base}" becomes this server's own URL, so that image and page links point back at it.
 * Run alone: java stubs/api/StubApiServer.java [port]
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StubApiServer {
    private final HttpServer server;
    private final File folder;

    public StubApiServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The base URL for ServiceFactory (system property api.base.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, name);
        byte[] body;
        int status = 200;
        if (name.isEmpty() || !file.isFile()) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".json")) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            body = text.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubApiServer server = new StubApiServer(new File("stubs/api"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub web API at " + server.baseUrl());
    }
}
