/*
 * Stand-in for the remote address service that SlownikiImporter reads; not the real service.
 * Serves on 127.0.0.1:8089, reached as the JVM's HTTP proxy, the communes, towns and streets of
 * a UTF-8 data file (one line a street: commune;town;street, the street empty for a town without
 * streets), in ISO-8859-2, one name a line. Run: java stubs/adresy/AdresyStub.java DATA_FILE
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AdresyStub {

    public static void main(String[] args) throws IOException {
        final List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (line.length() > 0) {
                rows.add(line.split(";", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/poznan_adresy/", (HttpExchange exchange) -> {
            String page = exchange.getRequestURI().getPath().substring("/poznan_adresy/".length());
            Map<String, String> query = decodeQuery(exchange.getRequestURI().getRawQuery());
            Set<String> names = new LinkedHashSet<String>();
            for (String[] row : rows) {
                boolean inCommune = row[0].equals(query.get("gmina"));
                if (page.equals("gminy.php")) {
                    names.add(row[0]);
                } else if (page.equals("miejscowosci.php") && inCommune) {
                    names.add(row[1]);
                } else if (page.equals("ulice.php") && inCommune && row[1].equals(query.get("miejscowosc"))
                        && row[2].length() > 0) {
                    names.add(row[2]);
                }
            }
            StringBuilder body = new StringBuilder();
            for (String name : names) {
                body.append(name).append('\n');
            }
            byte[] bytes = body.toString().getBytes("ISO-8859-2");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-2");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            exchange.close();
        });
        server.start();
    }

    private static Map<String, String> decodeQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-2"));
            }
        }
        return query;
    }
}
