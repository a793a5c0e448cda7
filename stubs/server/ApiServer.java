// Stand-in for the club API (profile_get) and the analytics API (set_activity, get_ip), which
// can't be reached here. Start: java stubs/server/ApiServer.java PORT stubs/accounts.txt
// Accounts file: one line an account, "user_id session group,group".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ApiServer {

    // every request's fields, its type included, in the order they came
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> accounts;
    private final HttpServer http;

    public ApiServer(int port, String accountsFile) throws IOException {
        accounts = Files.readAllLines(Paths.get(accountsFile));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening on " + new ApiServer(Integer.parseInt(args[0]), args[1]).port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static Map<String, String> fields(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return into;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = fields(String.valueOf(exchange.getRequestURI().getRawQuery()), new LinkedHashMap<>());
        Map<String, String> f = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), new LinkedHashMap<>());
        String type = query.getOrDefault("type", "");
        f.put("type", type);
        requests.add(f);
        System.out.println(type + " " + f);
        int status = 200;
        String body;
        if (type.equals("profile_get")) {
            body = null;
            for (String line : accounts) {
                String[] account = line.trim().split(" ");
                if (account.length > 1 && account[0].equals(f.get("user_id")) && account[1].equals(f.get("session"))) {
                    StringJoiner rows = new StringJoiner(",", "{\"funktion\":[", "]}");
                    for (String group : account.length > 2 ? account[2].split(",") : new String[0]) {
                        rows.add("[" + quote(account[0]) + "," + quote(group) + "]");
                    }
                    body = rows.toString();
                }
            }
            if (body == null) {
                status = 401;
                body = "Sitzung ungültig";
            }
        } else if (type.equals("set_activity")) {
            StringJoiner entry = new StringJoiner(",", "[{", "}]");
            f.forEach((k, v) -> entry.add(quote(k) + ":" + quote(v)));
            body = entry.toString();
        } else if (type.equals("get_ip")) {
            body = exchange.getRemoteAddress().getAddress().getHostAddress();
        } else {
            status = 400;
            body = "unbekannter type";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
