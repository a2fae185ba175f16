/*
 * Stand-in for the country lookup service (https://api.country.is) that handlers/LocaleHandler.kt
 * asks at launch. GET / answers {"ip": <caller's address>, "country": <code>}, the code being that of
 * the longest address prefix the server was started with; an unknown address gets 404.
 * Run: java stubs/country-server/CountryServer.java <port, 0 = any> <prefix=CODE>... (e.g. 127.=DE);
 * it prints its port, then point the app's "country_lookup_url" preference at http://<host>:<port>/.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CountryServer {
    public static void main(String[] args) throws Exception {
        Map<String, String> prefixes = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            prefixes.put(pair[0], pair[1].toUpperCase());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            String best = null;
            for (String prefix : prefixes.keySet()) {
                if (ip.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            byte[] body = (best == null ? "{\"error\":\"unknown address " + ip + "\"}"
                    : "{\"ip\":\"" + ip + "\",\"country\":\"" + prefixes.get(best) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(best == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }
}
