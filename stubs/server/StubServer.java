// Stand-in for the outside servers the app talks to: the weather servers of sources 0, 1 and 2,
// the PM2.5 server and the app-update server (update check and APK download). Every reply is
// computed from cities.txt beside this file, the request and today's date.
// Run from the project root: java stubs/server/StubServer.java [port]   (default 80, 127.0.0.1)
// The app reaches it through -Djdk.net.hosts.file=stubs/server/hosts and
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=80 (see README).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    static final Path DATA = Path.of("stubs/server/cities.txt");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] WEEKDAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

    static class Day {
        int offset, high, low;
        String dayWeather, nightWeather, windDay, windNight, forceDay, forceNight;
    }

    static class City {
        String name, posId, phoneCode, pm, quality, uv;
        Map<Integer, Day> days = new HashMap<>();
    }

    // the app line: versionCode, apk size, apk file name, message
    static String[] app;
    static List<City> cities;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-in servers on 127.0.0.1:" + port + ", data " + DATA.toAbsolutePath());
    }

    // read on every request, so an edit of the data file shows at once
    static void load() throws IOException {
        List<City> list = new ArrayList<>();
        City city = null;
        for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("app")) {
                app = line.trim().split("\\s+", 5);
            } else if (f[0].equals("city")) {
                city = new City();
                city.name = f[1];
                city.posId = f[2];
                city.phoneCode = f[3];
                city.pm = f[4];
                city.quality = f[5];
                city.uv = f[6];
                list.add(city);
            } else if (f[0].equals("day")) {
                Day d = new Day();
                d.offset = Integer.parseInt(f[1]);
                d.dayWeather = f[2];
                d.nightWeather = f[3];
                d.high = Integer.parseInt(f[4]);
                d.low = Integer.parseInt(f[5]);
                d.windDay = f[6];
                d.windNight = f[7];
                d.forceDay = f[8];
                d.forceNight = f[9];
                city.days.put(d.offset, d);
            }
        }
        cities = list;
    }

    static City find(String key) {
        for (City c : cities)
            if (c.name.equals(key) || c.posId.equals(key) || c.phoneCode.equals(key))
                return c;
        return null;
    }

    // query parameters; the weather servers get the city GB2312-encoded
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], Charset.forName("GB2312")) : "");
            }
        return params;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            load();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex);
            LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.endsWith("/short.php")) {
                source0(ex, find(q.getOrDefault("city", "")), q.get("days"), hour);
            } else if (path.startsWith("/data/") && path.endsWith(".html")) {
                source1(ex, find(path.substring(6, path.length() - 5)), hour);
            } else if (path.endsWith("/xml.php")) {
                source2(ex, find(q.getOrDefault("city", "")), Integer.parseInt(q.getOrDefault("day", "0")), hour);
            } else if (path.endsWith("/pm2_5.json")) {
                pm(ex, find(q.getOrDefault("city", "")), hour);
            } else if (path.endsWith("/checkupdate.php")) {
                reply(ex, 200, "application/json", "{\"versionCode\":" + app[1] + ",\"message\":\"" + app[4]
                        + "\",\"url\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/download/" + app[3] + "\"}");
            } else if (path.equals("/download/" + app[3])) {
                // The download is that many zero bytes, not an installable package.
                byte[] apk = new byte[Integer.parseInt(app[2])];
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(apk);
                }
            } else {
                reply(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/html", "<html><body>500 " + e + "</body></html>");
        }
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String weekday(LocalDate date) {
        return WEEKDAYS[date.getDayOfWeek().getValue() - 1];
    }

    // source 0: one <item> per day of the city, the first "days" days from today
    static void source0(HttpExchange ex, City city, String days, LocalDateTime hour) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weather>\n");
        sb.append("<last_update>").append(hour.format(TIME)).append("</last_update>\n");
        sb.append("<next_time>").append(hour.plusHours(3).format(TIME)).append("</next_time>\n");
        int count = days == null ? Integer.MAX_VALUE : Integer.parseInt(days);
        for (int i = 0; city != null && i < count && city.days.containsKey(i); i++) {
            Day d = city.days.get(i);
            LocalDate date = hour.toLocalDate().plusDays(i);
            sb.append("<item>\n<city>").append(city.name).append("</city>\n")
                    .append("<city_id>").append(city.posId).append("</city_id>\n")
                    .append("<obsdate>").append(date).append("</obsdate>\n")
                    .append("<daycode>").append(weekday(date)).append("</daycode>\n")
                    .append("<status>").append(d.dayWeather).append("</status>\n")
                    .append("<status1>").append(d.dayWeather).append("</status1>\n")
                    .append("<status2>").append(d.nightWeather).append("</status2>\n")
                    .append("<direction1>").append(d.windDay).append("</direction1>\n")
                    .append("<direction2>").append(d.windNight).append("</direction2>\n")
                    .append("<power1>").append(d.forceDay).append("</power1>\n")
                    .append("<power2>").append(d.forceNight).append("</power2>\n")
                    .append("<temperature1>").append(d.high).append("</temperature1>\n")
                    .append("<temperature2>").append(d.low).append("</temperature2>\n")
                    .append("<temperature>").append(d.high).append("℃~").append(d.low).append("℃</temperature>\n")
                    .append("<zwx_l>").append(city.uv).append("</zwx_l>\n")
                    .append("<pollution_l>").append(city.quality).append("</pollution_l>\n</item>\n");
        }
        reply(ex, 200, "text/xml", sb.append("</weather>\n").toString());
    }

    // source 1: six days from today by station id; an unknown id has no page
    static void source1(HttpExchange ex, City city, LocalDateTime hour) throws IOException {
        if (city == null) {
            reply(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
            return;
        }
        LocalDate today = hour.toLocalDate();
        StringBuilder sb = new StringBuilder("{\"weatherinfo\":{\"city\":\"").append(city.name)
                .append("\",\"cityid\":\"").append(city.posId)
                .append("\",\"date_y\":\"").append(today.getYear()).append("年").append(today.getMonthValue())
                .append("月").append(today.getDayOfMonth()).append("日\"");
        for (int i = 0; i < 6 && city.days.containsKey(i); i++) {
            Day d = city.days.get(i);
            int n = i + 1;
            sb.append(",\"temp").append(n).append("\":\"").append(d.high).append("℃~").append(d.low).append("℃\"")
                    .append(",\"img_title").append(2 * n - 1).append("\":\"").append(d.dayWeather).append("\"")
                    .append(",\"img_title").append(2 * n).append("\":\"").append(d.nightWeather).append("\"")
                    .append(",\"wind").append(n).append("\":\"").append(d.windDay).append("风")
                    .append(d.windDay.equals(d.windNight) ? "" : "转" + d.windNight + "风").append("\"")
                    .append(",\"fl").append(n).append("\":\"").append(d.forceDay).append("级")
                    .append(d.forceDay.equals(d.forceNight) ? "" : "转" + d.forceNight + "级").append("\"");
        }
        sb.append(",\"index_uv\":\"").append(city.uv).append("\"}}");
        reply(ex, 200, "text/html", sb.toString());
    }

    // source 2: one day a request, the publish comment first; a day without data has no <Weather>
    static void source2(HttpExchange ex, City city, int day, LocalDateTime hour) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- published at ")
                .append(hour.format(TIME)).append(" -->\n<Profiles>\n");
        Day d = city == null ? null : city.days.get(day);
        if (d != null) {
            sb.append("<Weather>\n<city>").append(city.name).append("</city>\n")
                    .append("<status1>").append(d.dayWeather).append("</status1>\n")
                    .append("<status2>").append(d.nightWeather).append("</status2>\n")
                    .append("<direction1>").append(d.windDay).append("风</direction1>\n")
                    .append("<direction2>").append(d.windNight).append("风</direction2>\n")
                    .append("<power1>").append(d.forceDay).append("</power1>\n")
                    .append("<power2>").append(d.forceNight).append("</power2>\n")
                    .append("<temperature1>").append(d.high).append("</temperature1>\n")
                    .append("<temperature2>").append(d.low).append("</temperature2>\n")
                    .append("<zwx_l>").append(city.uv).append("</zwx_l>\n")
                    .append("<pollution_l>").append(city.quality).append("</pollution_l>\n")
                    .append("<savedate_weather>").append(hour.toLocalDate().plusDays(day)).append("</savedate_weather>\n")
                    .append("</Weather>\n");
        }
        reply(ex, 200, "text/xml", sb.append("</Profiles>\n").toString());
    }

    // PM2.5 by area phone code, measured this hour
    static void pm(HttpExchange ex, City city, LocalDateTime hour) throws IOException {
        if (city == null) {
            reply(ex, 404, "application/json", "{\"error\":\"no such city\"}");
            return;
        }
        reply(ex, 200, "application/json", "{\"data\":{\"pm2_5\":" + city.pm + ",\"quality\":\"" + city.quality
                + "\",\"time_point\":\"" + hour.toLocalDate() + "T" + hour.toLocalTime() + ":00Z\"}}");
    }
}
