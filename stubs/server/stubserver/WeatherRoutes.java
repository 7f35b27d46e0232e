/*
 * Stand-in for the weather host: getWeather/?city=NAME under the API host. A city's line in
 * data/weather.txt gives its weather types, one a day in turn, and its typical values; yesterday,
 * today and five forecast days from tomorrow on are built from them for today's dates, each day a
 * little warmer or cooler. A city not in the file gets {"is_succ":false}.
 */
package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Locale;

class WeatherRoutes {

    static void add(StubServer server) {
        server.route("/getWeather/", (path, query) -> weather(server, query.get("city")));
    }

    private static StubServer.Reply weather(StubServer server, String city) throws IOException {
        for (String line : server.readLines("weather.txt")) {
            String[] f = line.split("\\|");
            if (f[0].equals(city)) {
                LocalDate today = LocalDate.now();
                int aqi = aqi(f, today);
                StringBuilder json = new StringBuilder("{\"is_succ\":true,\"today\":{\"pm25\":").append(aqi * 7 / 10)
                        .append(",\"pm10\":").append(aqi * 6 / 5)
                        .append(",\"quality\":\"").append(aqi <= 50 ? "优" : aqi <= 100 ? "良" : "轻度污染")
                        .append("\",\"shidu\":\"").append(f[7])
                        .append("\",\"ganmao\":\"").append(aqi <= 100 ? "各类人群可自由活动" : "儿童、老年人及呼吸系统疾病患者应减少长时间户外活动")
                        .append("\",\"wendu\":\"").append((temp(f, 2, today) + temp(f, 3, today)) / 2)
                        .append("\",").append(day(f, today)).append("},\"yesterday\":{").append(day(f, today.minusDays(1)))
                        .append("},\"forecast\":[");
                for (int d = 1; d <= 5; d++) {
                    json.append(d > 1 ? ",{" : "{").append(day(f, today.plusDays(d))).append('}');
                }
                return StubServer.Reply.json(json.append("]}").toString());
            }
        }
        return StubServer.Reply.json("{\"is_succ\":false}");
    }

    /** The fields of every day; the date as "12日星期六". */
    private static String day(String[] f, LocalDate date) {
        String[] types = f[1].split(" ");
        String type = types[(int) (date.toEpochDay() % types.length)];
        return String.format(Locale.ROOT, "\"notice\":\"%s\",\"fx\":\"%s\",\"fl\":\"%s\",\"high\":\"高温 %d.0℃\","
                        + "\"low\":\"低温 %d.0℃\",\"type\":\"%s\",\"date\":\"%02d日星期%s\",\"aqi\":%d,\"sunrise\":\"%s\",\"sunset\":\"%s\"",
                type.matches(".*[雨雪].*") ? "雨雪天气，出门记得带伞" : "愿你拥有好心情", f[4], f[5], temp(f, 2, date), temp(f, 3, date),
                type, date.getDayOfMonth(), "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1), aqi(f, date), f[8], f[9]);
    }

    /** The typical high (field 2) or low (field 3), shifted by up to two degrees a day. */
    private static int temp(String[] f, int field, LocalDate date) {
        // Unlike a real weather service, values cycle with the epoch day, so any given date always
        // gives the same temperature and AQI.
        return Integer.parseInt(f[field]) + (int) (date.toEpochDay() % 5) - 2;
    }

    private static int aqi(String[] f, LocalDate date) {
        return Integer.parseInt(f[6]) + (int) (date.toEpochDay() % 4) * 8;
    }
}
