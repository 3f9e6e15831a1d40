/* Stub server (see StubServer): one request, with its host, path, parameters and the answer helpers. */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Exchange {
    public final HttpExchange he;
    public final String host;
    public final String path;
    /** Query and form parameters together. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;

    Exchange(HttpExchange he) {
        this.he = he;
        String h = he.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        path = he.getRequestURI().getRawPath();
        byte[] b;
        try {
            b = he.getRequestBody().readAllBytes();
        } catch (IOException e) {
            b = new byte[0];
        }
        body = b;
        parse(he.getRequestURI().getRawQuery());
        String type = he.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String query) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null ? fallback : v;
    }

    public void text(String s) {
        send(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public void json(String s) {
        send(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public void notFound() {
        send(404, "text/plain", ("no such file: " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    public void send(int code, String type, byte[] data) {
        try {
            he.getResponseHeaders().set("Content-Type", type);
            he.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream out = he.getResponseBody()) {
                out.write(data);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }
}
