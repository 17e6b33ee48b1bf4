import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/*
 * Stand-in for the game's score backend: a small HTTP server on 127.0.0.1 that keeps the
 * submitted scores in memory. The game reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings. Start: java -cp target/classes ScoreServer PORT
 */
public class ScoreServer {

    // Per game, its entries best first: each {name, score}
    private static final Map<String, List<String[]>> scores = new HashMap<>();
    private static final String SUBMIT_DELIMITERS = "@/*~^()!#%&";

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/submitscore1.asp", exchange -> reply(exchange, submit(query(exchange))));
        server.createContext("/backend/globalhighscore1.asp", exchange -> reply(exchange, globalList(query(exchange))));
        server.start();
        System.out.println("ScoreServer listening on 127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    // Stores the entry; replies with the six best of its game and the submitter's rank
    private static synchronized String submit(Map<String, String> query) {
        List<String[]> entries = scores.computeIfAbsent(query.get("game"), game -> new ArrayList<>());
        int score = Integer.parseInt(query.get("score"));
        int rank = 0;
        while (rank < entries.size() && Integer.parseInt(entries.get(rank)[1]) >= score) {
            rank++;
        }
        entries.add(rank, new String[]{query.get("name"), String.valueOf(score)});
        StringBuilder record = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            String[] entry = i < entries.size() ? entries.get(i) : new String[]{"", "0"};
            record.append(entry[0]).append(SUBMIT_DELIMITERS.charAt(2 * i)).append(entry[1]);
            if (i < 5) {
                record.append(SUBMIT_DELIMITERS.charAt(2 * i + 1));
            }
        }
        return record.append('$').append(rank + 1).toString();
    }

    // The ten best of the game, each "rank. name score" ended by ~~, non-ASCII as \\uXXXX
    private static synchronized String globalList(Map<String, String> query) {
        List<String[]> entries = scores.getOrDefault(query.get("game"), new ArrayList<>());
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < Math.min(10, entries.size()); i++) {
            String line = (i + 1) + ". " + entries.get(i)[0] + " " + entries.get(i)[1];
            for (char c : line.toCharArray()) {
                list.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
            }
            list.append("~~");
        }
        return list.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
