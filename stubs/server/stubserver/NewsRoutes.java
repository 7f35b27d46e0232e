/*
 * Stand-in for the news host: getNews/?type=T&key=…[&rowkey=K] under the API host, and the
 * article pages and pictures its items point at (http://news.example/news/T/…). Items come from
 * data/news/T.txt (one "title|source" line each, newest first), PAGE at a time; the rowkey names
 * the next page and wraps to the first after the last. Dates are counted back from now.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class NewsRoutes {

    static final int PAGE = 4;
    static final String HOST = "http://news.example/news/";

    static void add(StubServer server) {
        server.route("/getNews/", (path, query) -> news(server, query));
        server.route("/news/", (path, query) -> file(server, path));
    }

    private static List<String> items(StubServer server, String type) throws IOException {
        return new File(server.getDataDir(), "news/" + type + ".txt").isFile()
                ? server.readLines("news/" + type + ".txt") : null;
    }

    private static StubServer.Reply news(StubServer server, Map<String, String> query) throws IOException {
        String type = query.get("type");
        List<String> lines = items(server, type);
        if (lines == null) {
            return StubServer.Reply.json("{\"succ\":false}");
        }
        int page = Integer.parseInt(query.getOrDefault("rowkey", "0"));
        int next = (page + 1) * PAGE < lines.size() ? page + 1 : 0;
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        StringBuilder json = new StringBuilder("{\"succ\":true,\"rowkey\":\"" + next + "\",\"data\":[");
        for (int m = page * PAGE; m < Math.min(lines.size(), (page + 1) * PAGE); m++) {
            String[] f = lines.get(m).split("\\|");
            String base = HOST + type + "/" + m;
            // every third item has three pictures, the others one
            String imgs = "\"" + base + "_1.png\"" + (m % 3 == 1 ? ",\"" + base + "_2.png\",\"" + base + "_3.png\"" : "");
            json.append(m > page * PAGE ? "," : "").append("{\"date\":\"")
                    .append(now.minusMinutes(47L * (m + 1)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                    .append("\",\"title\":\"").append(f[0]).append("\",\"source\":\"").append(f[1])
                    .append("\",\"category\":\"").append(type).append("\",\"url\":\"").append(base)
                    .append(".html\",\"imgList\":[").append(imgs).append("]}");
        }
        return StubServer.Reply.json(json.append("]}").toString());
    }

    /** /news/T/M.html and its second page M_2.html; /news/T/M_J.png, a solid colour per picture. */
    private static StubServer.Reply file(StubServer server, String path) throws IOException {
        String[] p = path.split("/");
        List<String> lines = items(server, p[2]);
        String[] name = p[3].split("[_.]");
        int m = Integer.parseInt(name[0]);
        if (lines == null || m >= lines.size()) {
            return null;
        }
        if (p[3].endsWith(".png")) {
            BufferedImage img = new BufferedImage(112, 76, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((m * 5 + Integer.parseInt(name[1])) / 16f, 0.3f, 0.9f);
            for (int x = 0; x < 112; x++) {
                for (int y = 0; y < 76; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new StubServer.Reply(200, "image/png", out.toByteArray());
        }
        String[] f = lines.get(m).split("\\|");
        boolean second = p[3].contains("_2");
        String html = "<html><head><meta charset=\"utf-8\"><title>" + f[0] + "</title></head><body><h2>" + f[0]
                + "</h2><p>" + f[1] + (second ? " 第2页" : "") + "</p>"
                + (second ? "" : "<p><a href=\"" + m + "_2.html\">下一页</a></p>") + "</body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
