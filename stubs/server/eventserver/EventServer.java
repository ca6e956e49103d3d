/*
 * Stand-in for the regions' event servers, which can't be reached from here: a small HTTPS server
 * on this machine. It answers the month APIs (ViewMonth.do, month.do) with the events of the asked
 * month and the year APIs (ViewYear.do, year.do) with the year's, read from an events file and
 * filtered by area, with dates in each calendar's own format.
 *
 * The events file is a JSON object with one entry per calendar, named after the first part of the
 * path that a region's server address gives ("webCalendar", "calendarHK", "calendar"):
 *   {"webCalendar": {"dateFormat": "yyyy-MM-dd HH:mm:ss.S", "allAreaId": "-1", "events": [...]}}
 * Each event holds the app's event keys; its "startDate" and "endDate" are "yyyy-MM-dd", or a
 * whole number of days from today ("0" is today, "-2" two days ago).
 */
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EventServer implements HttpHandler {
    private final HttpsServer server;
    private final JSONObject calendars;

    /**
     * Starts on a free port of localhost with the certificate of the keystore that the build
     * makes (system properties stub.keystore and stub.keystore.password).
     */
    public EventServer(File eventsFile) throws Exception {
        calendars = new JSONObject(new String(Files.readAllBytes(eventsFile.toPath()), StandardCharsets.UTF_8));

        char[] password = System.getProperty("stub.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.start();
    }

    /** The server address to give a region for one calendar of the events file. */
    public String address(String calendar) {
        return "localhost:" + server.getAddress().getPort() + "/" + calendar;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (IllegalArgumentException | JSONException e) {
            status = 404;
            body = "Not found: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> query) throws JSONException {
        String[] parts = path.split("/");
        if (parts.length != 3 || !calendars.has(parts[1])) {
            throw new IllegalArgumentException(path);
        }
        JSONObject calendar = calendars.getJSONObject(parts[1]);
        int year = Integer.parseInt(query.get("year"));
        LocalDate from;
        LocalDate to;
        if (parts[2].equals("ViewMonth.do") || parts[2].equals("month.do")) {
            from = LocalDate.of(year, Integer.parseInt(query.get("month")), 1);
            to = from.plusMonths(1).minusDays(1);
        } else if (parts[2].equals("ViewYear.do") || parts[2].equals("year.do")) {
            from = LocalDate.of(year, 1, 1);
            to = LocalDate.of(year, 12, 31);
        } else {
            throw new IllegalArgumentException(path);
        }
        String area = query.containsKey("province") ? query.get("province") : query.get("area");
        boolean allAreas = calendar.getString("allAreaId").equals(area);
        SimpleDateFormat format = new SimpleDateFormat(calendar.getString("dateFormat"), Locale.US);

        JSONArray events = calendar.getJSONArray("events");
        JSONArray reply = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            LocalDate start = date(event.getString("startDate"));
            String endDate = event.optString("endDate");
            LocalDate end = endDate.isEmpty() ? start : date(endDate);
            if (start.isAfter(to) || end.isBefore(from)
                    || !(allAreas || event.optString("areaId").equals(area))) {
                continue;
            }
            JSONObject out = new JSONObject(event.toString());
            out.put("startDate", format.format(at(start, event.optString("startTime"))));
            out.put("endDate", format.format(at(end, event.optString("endTime"))));
            reply.put(out);
        }
        return reply.toString();
    }

    private static LocalDate date(String text) {
        return text.matches("[+-]?\\d+") ? LocalDate.now().plusDays(Long.parseLong(text)) : LocalDate.parse(text);
    }

    private static Date at(LocalDate day, String time) {
        // "24:00", the end of a day, is a time the app takes but LocalTime does not.
        LocalTime localTime = time.isEmpty() || time.startsWith("24:") ? LocalTime.MIDNIGHT : LocalTime.parse(time);
        return Date.from(day.atTime(localTime).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return map;
    }
}
