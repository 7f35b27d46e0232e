/*
 * Drives MainActivity's startup check against the stub server. Each test sets the server's answers
 * through the stub.settings and stub.apk system properties before it builds the activity. setUp
 * starts a fresh AppHost process and the stub server, then gives the installed package the
 * certificate from app.p12, so downloaded APKs have a signer to be compared with. tearDown stops
 * the server and clears both properties, so no test sees another's answers. Tests wait with await,
 * then check dialogs, started intents, notifications, files under external storage and AdConfig
 * state.
 */
package com.mivono.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.incremental.IncrementalManager;
import android.widget.TextView;

import com.mivono.weather.ad.AdConfig;
import com.mivono.weather.util.HolidayDownloadTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** MainActivity's update and settings check against the stub server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, UpdateCheckTest.ApkReadsByPread.class})
public class UpdateCheckTest {
    /** The signed update APKs and their keys that the build makes (build/resources.sh). */
    private static final File APKS = new File("target/update-apk");
    private final Application app = RuntimeEnvironment.getApplication();
    // The holiday data file the app keeps; the holiday tests expect it written after a download
    // and gone after a newer year.
    private final File holiday = new File(Environment.getExternalStorageDirectory(), "Calendar/holiday.json");
    // Where the update download is kept; the install intent's content URI points here, and
    // installsNoApkOfAnotherSigner plants a foreign APK here first.
    private final File keptApk = new File(Environment.getExternalStorageDirectory(), "Calendar/calendar.apk");
    // Made afresh in each setUp and stopped in tearDown.
    private StubServer server;

    /**
     * Robolectric runs the framework's own APK signature check (getPackageArchiveInfo with
     * GET_SIGNATURES), but the framework reads the APK through a memory map into Android's
     * DirectByteBuffer, which the JVM does not let it reach (IllegalAccessError). Files of the
     * incremental file system it reads with pread instead; this says every file is one.
     */
    @Implements(value = IncrementalManager.class, isInAndroidSdk = false)
    public static class ApkReadsByPread {
        /**
         * Answers true for every descriptor, whatever file it belongs to, so no APK read takes the
         * memory-mapped path.
         */
        @Implementation
        protected static boolean isIncrementalFileFd(FileDescriptor fd) {
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        // After this call, the app's own URLs, with their host names unchanged, are answered by
        // the stub through the JDK proxy settings.
        server = StubHosts.start();
        // the installed app is signed with the key of the build's app.apk
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(APKS, "app.p12"))) {
            // The password "android" and the alias "app" below must match how the build made
            // app.p12.
            keys.load(in, "android".toCharArray());
        }
        // Robolectric's live PackageInfo for this package; replacing its signatures makes the
        // installed app look signed with app.p12's key, so app.apk matches it and other.apk does
        // not.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[] {new Signature(keys.getCertificate("app").getEncoded())};
    }

    @After
    public void tearDown() {
        StubHosts.stop(server);
        // Both properties are cleared so that a test setting no APK or no settings cannot see the
        // previous test's values.
        System.clearProperty("stub.settings");
        System.clearProperty("stub.apk");
    }

    /** Replaces some of the stub host's settings. */
    private void settings(String lines) throws Exception {
        // Each call makes a new temp file, so a second call in one test, as in the holiday test,
        // swaps in the new lines; deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("settings", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.settings", file.getPath());
    }

    /** Runs the main looper until the condition holds; background tasks run meanwhile. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" when AppHost.await gives up before the condition holds.
        assertTrue("timed out", AppHost.await(20000, condition));
    }

    @Test
    public void offersTheNewVersionAndInstallsTheDownloadedApk() throws Exception {
        // The settings use properties syntax, one key=value per line; hasHolidayNew=0 and hasAD=0
        // keep the holiday download and ads out of this run, which the isHasAd check below
        // confirms.
        settings("version=2\nversionName=1.1\ncontent=新功能\nhasHolidayNew=0\nhasAD=0\n");
        // The stub serves this file as the update; the length check below compares the kept
        // download with it.
        System.setProperty("stub.apk", new File(APKS, "app.apk").getPath());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog appears only after the settings request answers on a background task, hence
        // the wait.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("新功能", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(AdConfig.isHasAd());

        // The positive button starts the download; the install intent comes only after the file is
        // written.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        await(() -> {
            // Drains every started activity and keeps an ACTION_VIEW one, since the queue is read
            // in full on each poll.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The URI goes through the app's FileProvider, whose calendar/calendar.apk path maps to
        // keptApk.
        assertEquals("content://com.mivono.weather.fileprovider/calendar/calendar.apk", install[0].getData().toString());
        // Equal lengths show that the whole APK was kept and not a partial file.
        assertEquals(new File(APKS, "app.apk").length(), keptApk.length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 102 is the notification id the test expects from the download; its custom view must use
        // the download_notification layout.
        assertEquals(R.layout.download_notification, shadowOf(nm).getNotification(102).contentView.getLayoutId());
    }

    @Test
    public void readsTheSettingsOverHttps() throws Exception {
        // Port 1 leaves plain HTTP with no working proxy while the https proxy still points at the
        // stub, so the dialog can only come from reading the settings over HTTPS.
        System.setProperty("http.proxyPort", "1"); // plain HTTP reaches no host
        settings("version=2\nversionName=1.1\n");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void installsNoApkOfAnotherSigner() throws Exception {
        // another app's APK of this package and version where the app keeps its download; the
        // host then serves its placeholder, no APK at all
        keptApk.getParentFile().mkdirs();
        // This APK has the package and version the app expects, but another signer, so the app
        // must not treat it as a finished download.
        Files.copy(new File(APKS, "other.apk").toPath(), keptApk.toPath());
        settings("version=2\nhasHolidayNew=0\nhasAD=0\n");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure toast is the end state this test waits for before it looks for install
        // intents.
        await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Any ACTION_VIEW would be an install attempt, so the loop fails on the first one it
        // finds.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
        }
    }

    @Test
    public void downloadsMissingHolidayDataAndDeletesItOnANewerYear() throws Exception {
        // The current year; the key checked below joins it with "0101", so in 2025 it reads
        // "20250101", 1 January.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // hasHolidayNew=1 with holidayVersion=1 makes the stub offer a holiday file, which the app
        // should download.
        settings("hasHolidayNew=1\nholidayVersion=1\n");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The mark is expected only once the file is on disk, so the file is read right after.
        await(AdConfig::isHolidayNewDownloaded);
        JSONObject days = new JSONObject(new String(Files.readAllBytes(holiday.toPath()), StandardCharsets.UTF_8));
        assertEquals("休", days.getString(year + "0101"));

        // A holidayYear one past now, such as 2026 in 2025, is expected to make the app delete the
        // file and clear its mark.
        settings("hasHolidayNew=0\nholidayYear=" + (year + 1) + "\n");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the new year is stored, then checks that the file and mark are gone.
        await(() -> AdConfig.getHolidayYear() == year + 1);
        assertFalse(holiday.exists());
        assertFalse(AdConfig.isHolidayNewDownloaded());
    }

    @Test
    public void aBrokenHolidayDownloadLeavesNoFileAndNoMark() throws Exception {
        // a host that promises more bytes than it sends, then closes
        try (ServerSocket socket = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    // Reads the request until four CR or LF bytes come in a row, which is the
                    // blank line that ends the headers; any other byte resets the count to 0.
                    for (int c, n = 0; n < 4 && (c = in.read()) != -1; ) {
                        n = c == '\r' || c == '\n' ? n + 1 : 0;
                    }
                    OutputStream out = s.getOutputStream();
                    // Content-Length promises 1000 bytes, but only the 12-byte body start follows
                    // before the socket closes, so the client meets an early end of stream.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n{\"20250101\":".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            HolidayDownloadTask task = new HolidayDownloadTask("http://127.0.0.1:" + socket.getLocalPort() + "/holiday.json", app);
            task.execute();
            // get waits at most 20 seconds for the task's result; false means the download failed.
            assertFalse(task.get(20, TimeUnit.SECONDS));
        }
        // Runs main-thread work the task posted after its background part before the folder and
        // mark are checked.
        shadowOf(Looper.getMainLooper()).idle();
        String[] left = holiday.getParentFile().list();
        // The folder must be empty, so a partial file under any name fails the test.
        assertEquals(0, left.length);
        assertFalse(AdConfig.isHolidayNewDownloaded());
    }
}
