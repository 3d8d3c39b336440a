/*
 * Stand-in for the Redaar server, which can't be had here: a small HTTP server on loopback that
 * answers Redaar's queries from a file of made-up incidents (incidents.csv beside it).
 *
 * Run from the project root: java stubs/server/RedaarServer.java [port] [data file]
 * (port 8642 by default, as in the app's SERVERURL).
 *
 * Request path: /lat,lon/radius/vehicle/type/slot,weekday/ with an optional serial/loc after it;
 * slot is hour/3 and weekday 0 is Sunday. The newest incident's time is the server's "now".
 * The answer is gzip-compressed when the request's Accept-Encoding allows it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class RedaarServer {
    public static final int PORT = 8642;
    public static final Path DATA = Path.of("stubs", "server", "incidents.csv");
    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    record Row(LocalDateTime time, double lat, double lon, String address, String type, String vehicle, int temp, String weather) {
    }

    private final List<Row> rows = new ArrayList<>();
    private Row newest;

    RedaarServer(List<String> lines) {
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",");
            Row row = new Row(LocalDateTime.parse(f[0], IN), Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[3], f[4], f[5],
                    Integer.parseInt(f[6]), f[7]);
            rows.add(row);
            if (newest == null || row.time.isAfter(newest.time)) newest = row;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, args.length > 1 ? Path.of(args[1]) : DATA);
        System.out.println("Redaar server stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        RedaarServer server = new RedaarServer(Files.readAllLines(data, StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            int status = 200;
            byte[] body;
            try {
                body = server.answer(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 400;
                body = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accepted != null && accepted.contains("gzip")) {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                    gzip.write(body);
                }
                body = packed.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The JSON answer to one (decoded) request path. */
    String answer(String path) {
        String[] p = path.replaceAll("^/+", "").split("/");
        String[] point = p[0].split(","), when = p[4].split(",");
        double lat = Double.parseDouble(point[0]), lon = Double.parseDouble(point[1]), radius = Double.parseDouble(p[1]);
        int slot = Integer.parseInt(when[0]), weekday = Integer.parseInt(when[1]);

        List<Row> matches = new ArrayList<>();
        Map<String, List<Row>> byAddress = new LinkedHashMap<>();
        double minDistance = radius;
        for (Row row : rows) {
            double d = distance(lat, lon, row.lat, row.lon);
            if (row.type.equals(p[3]) && row.vehicle.equals(p[2]) && d <= radius) {
                matches.add(row);
                byAddress.computeIfAbsent(row.address, a -> new ArrayList<>()).add(row);
                minDistance = Math.min(minDistance, d);
            }
        }

        int max = 0;
        for (List<Row> group : byAddress.values()) max = Math.max(max, group.size());
        StringBuilder json = new StringBuilder("{\"results\":[");
        for (Map.Entry<String, List<Row>> e : byAddress.entrySet()) {
            List<Row> group = e.getValue();
            double gLat = 0, gLon = 0;
            LocalDateTime last = group.get(0).time;
            for (Row row : group) {
                gLat += row.lat / group.size();
                gLon += row.lon / group.size();
                if (row.time.isAfter(last)) last = row.time;
            }
            int n = group.size();
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"address\":").append(quote(e.getKey()))
                    .append(",\"geo\":[").append(gLat).append(',').append(gLon).append(']')
                    .append(",\"number\":").append(n)
                    .append(",\"daysPast\":").append(Duration.between(last, newest.time).toDays())
                    .append(",\"distance\":").append(distance(lat, lon, gLat, gLon))
                    .append(",\"threat\":\"").append(2 * n >= max ? "high" : 4 * n >= max ? "medium" : "low").append("\"}");
        }

        int n = matches.size();
        double[] days = new double[7], hours = new double[8], months = new double[12], temps = new double[7], weather = new double[3];
        LocalDateTime first = null, last = null;
        for (Row row : matches) {
            days[row.time.getDayOfWeek().getValue() - 1] += 100.0 / n;
            hours[row.time.getHour() / 3] += 100.0 / n;
            months[row.time.getMonthValue() - 1] += 100.0 / n;
            temps[row.temp < 0 ? 6 : Math.min(row.temp / 5, 5)] += 100.0 / n;
            weather[row.weather.equals("sun") ? 1 : row.weather.equals("rain") ? 2 : 0] += 100.0 / n;
            if (first == null || row.time.isBefore(first)) first = row.time;
            if (last == null || row.time.isAfter(last)) last = row.time;
        }
        json.append("],\"threat\":{\"number\":").append(n);
        if (last != null) json.append(",\"lastDate\":\"").append(OUT.format(last)).append('"');
        json.append(",\"avgInterval\":").append(n < 2 ? 0 : Duration.between(first, last).toMinutes() / 1440.0 / (n - 1))
                .append(",\"minDistance\":").append(minDistance);
        distribution(json, "dayDistribution", days);
        distribution(json, "hourDistribution", hours);
        distribution(json, "monthDistribution", months);
        distribution(json, "tempDistribution", temps);
        distribution(json, "weatherDistribution", weather);
        json.append(",\"currWeather\":{\"temp\":").append(newest.temp).append(",\"obs\":\"").append(newest.weather).append("\"}")
                .append(",\"overAllNow\":").append((days[(weekday + 6) % 7] + hours[slot]) / 2).append("}}");
        return json.toString();
    }

    private static void distribution(StringBuilder json, String name, double[] freq) {
        json.append(",\"").append(name).append("\":[");
        for (int i = 0; i < freq.length; i++) json.append(i == 0 ? "" : ",").append("{\"freq\":").append(freq[i]).append('}');
        json.append(']');
    }

    /** A JSON string with every character outside ASCII escaped, so any reader's charset will do. */
    private static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') q.append('\\').append(c);
            else if (c > 126) q.append(String.format("\\u%04x", (int) c));
            else q.append(c);
        }
        return q.append('"').toString();
    }
}
