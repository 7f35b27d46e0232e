package com.mivono.weather;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubserver.StubServer;

/**
 * Starts the stub server from stubs/ on a free port and points the JDK's HTTP and HTTPS proxy
 * settings at it, so the app's URLs reach it unchanged; HTTPS trusts the stub's own certificate.
 */
public final class StubHosts {
    private StubHosts() {
    }

    public static StubServer start() throws Exception {
        // Port 0 lets the system pick a free port; getPort returns the one it picked.
        StubServer server = StubServer.create(0, new File("stubs/server/data"));
        server.start();
        // The JDK reads http.* and https.* proxy settings separately, so both are pointed at the
        // stub.
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust manager holds only the stub's keystore, so HTTPS through the proxy accepts the
        // stub's certificate.
        trust.init(KeyStore.getInstance(StubServer.KEYSTORE, StubServer.KEYSTORE_PASSWORD.toCharArray()));
        SSLContext tls = SSLContext.getInstance("TLS");
        // No key managers: the client presents no certificate of its own.
        tls.init(null, trust.getTrustManagers(), null);
        // This applies JVM-wide to HttpsURLConnections opened after this call, and stop leaves it
        // in place.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return server;
    }

    /** Stops the server; the app's hosts then don't answer. */
    public static void stop(StubServer server) {
        server.stop();
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }
}
