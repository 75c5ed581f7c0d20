package statspage;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the public statistics page that the app reads, which can't be reached here.
 * A small HTTP server on 127.0.0.1 that answers every request with the page's country table,
 * built from a CSV file read anew on each request (one line per country: name, then total cases,
 * new cases, total deaths, new deaths, total recovered, active cases, serious/critical and cases
 * per million as plain integers), figures written as the page writes them, and a last "Total:" row.
 * Run: java stubs/statspage/StatsPage.java PORT CSVFILE
 */
public class StatsPage {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Statistics page stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Serves the CSV's table on the port (0 picks a free one) until the server is stopped. */
    public static HttpServer start(int port, Path csv) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = page(Files.readAllLines(csv)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String page(List<String> lines) {
        StringBuilder rows = new StringBuilder();
        long[] total = new long[8];
        for (String line : lines) {
            if (line.isBlank())
                continue;
            String[] fields = line.split(",");
            rows.append("<tr><td>").append(fields[0].trim()).append("</td>");
            for (int i = 0; i < 8; i++) {
                long value = Long.parseLong(fields[i + 1].trim());
                total[i] += value;
                rows.append(cell(i, value));
            }
            rows.append("</tr>\n");
        }
        rows.append("<tr><td>Total:</td>");
        for (int i = 0; i < 8; i++)
            rows.append(cell(i, total[i]));
        rows.append("</tr>\n");
        return "<html><body><table id=\"main_table_countries_today\"><thead><tr><th>Country</th>"
                + "<th>Total Cases</th><th>New Cases</th><th>Total Deaths</th><th>New Deaths</th>"
                + "<th>Total Recovered</th><th>Active Cases</th><th>Serious, Critical</th>"
                + "<th>Tot Cases/1M pop</th></tr></thead><tbody>\n" + rows + "</tbody></table></body></html>";
    }

    /** New cases and new deaths (figures 1 and 3) carry a leading '+'; thousands get commas. */
    static String cell(int figure, long value) {
        return "<td>" + (figure == 1 || figure == 3 ? "+" : "") + String.format(Locale.US, "%,d", value) + "</td>";
    }
}
