/*
 * Stand-in for the update host (static.example) and the holiday data host: the settings JSON that
 * MainActivity.UpdateCheckTask reads, the holiday data at the settings' holidayUrl and the APK at
 * the settings' url (paths under /static/). The settings come from data/settings.properties, read
 * at each request; the system property stub.settings may name a properties file whose entries
 * replace some of them. holidayYear is the current year unless that file gives another. The
 * holiday data stamps the current year on the month-days of data/holidays.txt; the APK is the
 * file that the system property stub.apk names (the build makes signed ones in target/update-apk
 * from stubs/server/apk), or else a placeholder of the settings' size in bytes.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Year;
import java.util.Arrays;
import java.util.Properties;

class UpdateRoutes {

    static void add(StubServer server) {
        server.route("/static/", (path, query) -> {
            Properties settings = settings(server.getDataDir());
            if (path.equals("/static/wifi/com.mivono.weather.json")) {
                StringBuilder json = new StringBuilder();
                for (String key : settings.stringPropertyNames()) {
                    String value = settings.getProperty(key);
                    json.append(json.length() == 0 ? "{" : ",").append(quote(key)).append(':')
                            .append(value.matches("-?\\d+") ? value : quote(value));
                }
                return StubServer.Reply.json(json.append('}').toString());
            }
            if (path.equals(URI.create(settings.getProperty("holidayUrl")).getPath())) {
                String year = String.valueOf(Year.now().getValue());
                StringBuilder json = new StringBuilder();
                for (String line : server.readLines("holidays.txt")) {
                    String[] day = line.trim().split("\\s+");
                    json.append(json.length() == 0 ? "{" : ",").append(quote(year + day[0])).append(':').append(quote(day[1]));
                }
                return StubServer.Reply.json(json.append('}').toString());
            }
            if (path.equals(URI.create(settings.getProperty("url")).getPath())) {
                String file = System.getProperty("stub.apk");
                byte[] apk;
                if (file != null) {
                    apk = Files.readAllBytes(new File(file).toPath());
                } else {
                    // Without stub.apk this serves bytes of 'a' of the settings' size, not a valid
                    // package as the real host serves, so only the download length can be checked.
                    apk = new byte[Integer.parseInt(settings.getProperty("size"))];
                    Arrays.fill(apk, (byte) 'a');
                }
                return new StubServer.Reply(200, "application/vnd.android.package-archive", apk);
            }
            return null;
        });
    }

    private static Properties settings(File dataDir) throws IOException {
        Properties settings = new Properties();
        load(settings, new File(dataDir, "settings.properties"));
        settings.setProperty("holidayYear", String.valueOf(Year.now().getValue()));
        String extra = System.getProperty("stub.settings");
        if (extra != null) {
            load(settings, new File(extra));
        }
        return settings;
    }

    private static void load(Properties settings, File file) throws IOException {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
