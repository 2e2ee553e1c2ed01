/*
 * Stand-in for the app's sign-in and licensing server, which can't be had. It can't read a request
 * (res2 carries the AES key under the server's RSA key) and can't make a grant (dt1 values are
 * checked against the RSA key in RsaUtil). A POST in the app's request shape, {"res": "<JSON with
 * res1 and res2, both Base64>"}, gets the reply set for its path, by default {"id":404}, the
 * maintenance reply; any other body gets {}. A GET gets the bytes set for its path, else 404.
 * Only a test's own call sets a reply or a file. Runs on loopback: main(port) or in-process.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ServerStandIn {
    private final HttpServer http;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public ServerStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void reply(String path, String json) {
        replies.put(path, json);
    }

    public void serve(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        byte[] out;
        if ("POST".equals(exchange.getRequestMethod())) {
            String reply = inAppShape(new String(body, StandardCharsets.UTF_8)) ? replies.getOrDefault(path, "{\"id\":404}") : "{}";
            out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (files.containsKey(path)) {
            out = files.get(path);
        } else {
            code = 404;
            out = new byte[0];
        }
        // -1 sends Content-Length 0; 0 would mean a chunked body of unknown length
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    static boolean inAppShape(String body) {
        try {
            JSONObject res = new JSONObject(new JSONObject(body).getString("res"));
            Base64.Decoder decoder = Base64.getMimeDecoder();
            return decoder.decode(res.getString("res1")).length > 0 && decoder.decode(res.getString("res2")).length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = new ServerStandIn(Integer.parseInt(args[0]));
        System.out.println("server stand-in on http://127.0.0.1:" + server.port());
    }
}
