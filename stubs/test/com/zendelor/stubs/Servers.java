// Stand-ins for the two servers the app calls, which can't be reached here. The app's host names
// (www.google.com, crash-reports.example) point at this machine through -Djdk.net.hosts.file=stubs/hosts,
// so one HTTP server on 127.0.0.1:80 answers both:
// - GET /complete/search?q=..: the suggestion server's JSON answer [q, [completions]], the
//   completions being the lines of stubs/words.txt that start with q;
// - POST /cgi-bin/report.cgi: the crash-report server; it keeps each report's form fields.
package com.zendelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Servers {
    private static HttpServer server;
    private static final List<Map<String, String>> REPORTS = new ArrayList<Map<String, String>>();

    private Servers() {
    }

    /** Starts the server once for the whole run. */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/complete/search", Servers::suggest);
        server.createContext("/cgi-bin/report.cgi", Servers::report);
        server.start();
    }

    /** The crash reports received so far, each as its form fields. */
    public static synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(REPORTS);
    }

    private static Map<String, String> fields(List<NameValuePair> pairs) {
        Map<String, String> fields = new HashMap<String, String>();
        for (NameValuePair pair : pairs)
            fields.put(pair.getName(), pair.getValue());
        return fields;
    }

    private static void suggest(HttpExchange exchange) throws IOException {
        String q = fields(URLEncodedUtils.parse(URI.create(exchange.getRequestURI().toString()), StandardCharsets.UTF_8)).get("q");
        JSONArray completions = new JSONArray();
        // Only lines that start with q, ignoring case, are offered, in file order; Google's
        // suggestion server ranks its answers and can offer completions that don't start with the
        // query.
        for (String word : Files.readAllLines(Paths.get("stubs/words.txt"), StandardCharsets.UTF_8))
            if (q != null && word.toLowerCase(Locale.ROOT).startsWith(q.toLowerCase(Locale.ROOT)))
                completions.put(word);
        answer(exchange, new JSONArray().put(q).put(completions).toString());
    }

    private static void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (Servers.class) {
            REPORTS.add(fields(URLEncodedUtils.parse(body, StandardCharsets.UTF_8)));
        }
        answer(exchange, "OK");
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
