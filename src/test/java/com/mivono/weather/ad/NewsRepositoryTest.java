/*
 * Checks which NewsRepository callbacks fire, and in what order, for a failed status and for a
 * page with one bad item. A local HttpServer is set as the JVM's HTTP proxy, so the repository's
 * plain-HTTP request gets the fixed answer instead of reaching a real host. The fetch method waits
 * until onSuccess or onError has run, then stops the host and clears the proxy properties. The
 * calls list gathers callback names across fetches, so the test clears it between them.
 */
package com.mivono.weather.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NewsRepositoryTest {

    /**
     * Callbacks add to this list from whichever thread the repository uses, while the test thread
     * reads it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** Fetches a first page from a host that answers with the given text. */
    private void fetch(String answer) throws Exception {
        // Port 0 lets the system pick a free port, and that port is read back below for the proxy
        // setting.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        // JDK URL connections read http.proxyHost and http.proxyPort, so any plain-HTTP URL the
        // repository opens is sent to this local host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
        // Only onSuccess and onError count down the latch, because they end a fetch; onStatusError
        // and onRowKey are only recorded.
        CountDownLatch done = new CountDownLatch(1);
        try {
            NewsRepository.getInstance().fetchNews("toutiao", null, new NewsCallback<List<NewsItem>>() {
                public void onStatusError(String msg) { calls.add("status"); }
                public void onRowKey(String rowKey) { calls.add("rowkey"); }
                public void onSuccess(List<NewsItem> data) { calls.add("success"); done.countDown(); }
                public void onError(String msg) { calls.add("error"); done.countDown(); }
            });
            // If neither ending callback runs within 10 seconds, await returns false and the test
            // fails.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            // Clearing the properties in finally keeps later tests from being routed to a stopped
            // host.
            host.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void aFailedStatusOrAMalformedItemEndsInOnError() throws Exception {
        fetch("{\"succ\":false}");
        // A false "succ" gives onStatusError first and then onError.
        assertEquals(Arrays.asList("status", "error"), calls);
        calls.clear();
        // the second item has no imgList: the whole page fails and no rowkey is taken
        String item = "{\"date\":\"2024-05-01 08:00\",\"title\":\"t\",\"source\":\"s\",\"category\":\"toutiao\",\"url\":\"u\"";
        fetch("{\"succ\":true,\"rowkey\":\"1\",\"data\":[" + item + ",\"imgList\":[\"i\"]}," + item + "}]}");
        assertEquals(Collections.singletonList("error"), calls);
    }
}
