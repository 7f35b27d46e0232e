package com.mivono.weather;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

/**
 * Starts the stub server from stubs/ on a free port and points the JDK's HTTP proxy settings at
 * it, so the app's URLs reach it unchanged.
 */
public final class StubHosts {
    private StubHosts() {
    }

    public static StubServer start() throws IOException {
        StubServer server = StubServer.create(0, new File("stubs/server/data"));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Stops the server; the app's hosts then don't answer. */
    public static void stop(StubServer server) {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
