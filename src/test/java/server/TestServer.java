/*
 * Keeps one HTTP listener alive for the whole JVM and points its root context at the ApiServer of
 * whichever sandbox last called fresh(). The first fresh() in the JVM binds and starts the
 * listener and stores it in the system properties. A later fresh() from a sandbox with no server
 * yet moves "/" over to a new ApiServer of that sandbox. Every fresh() then undoes any failWith
 * and resets the server's state. failWith swaps in a handler that only sends a status or hangs up,
 * and answer puts the ApiServer back. All methods lock the class, and failWith and answer need
 * fresh() to have run first, or the stored listener is null.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement server for tests: one listening socket per JVM, on the host and port of the app's
 * server URL setting (src/main/res/values/server.xml). While another run on this machine holds the
 * port, it waits for it (up to about 3 minutes). Each Robolectric sandbox loads its own ApiServer, so
 * the socket is kept in the system properties and handed to the ApiServer of the caller's sandbox.
 */
public final class TestServer {

    /**
     * System properties are shared by every class loader in the JVM, so the listener kept under
     * this key outlives each sandbox's copy of these static fields.
     */
    private static final String KEY = "server.TestServer.http";
    /**
     * This sandbox's handler; null until its first fresh(), which creates it once and then only
     * resets it.
     */
    private static ApiServer server;
    /**
     * True while "/" is served by failWith's handler instead of server; answer() checks it before
     * restoring the context.
     */
    private static boolean failing;

    /** The running server, with its state emptied. */
    public static synchronized ApiServer fresh() {
        if (server == null) {
            HttpServer http = (HttpServer) System.getProperties().get(KEY);
            if (http == null) {
                http = bind();
                http.start();
                System.getProperties().put(KEY, http);
            } else {
                // The listener still routes "/" to an earlier sandbox's ApiServer, and
                // createContext throws IllegalArgumentException for a path that already has a
                // handler, so the old context goes first.
                http.removeContext("/");
            }
            server = new ApiServer();
            http.createContext("/", server);
        }
        // Undoes a failWith left from the previous test before the state is emptied.
        answer();
        server.reset();
        return server;
    }

    /**
     * Until answer() or the next fresh(): every request gets this HTTP status and no body, or with 0
     * no answer at all (the connection closes, as when the network fails).
     */
    public static synchronized void failWith(int status) {
        HttpServer http = (HttpServer) System.getProperties().get(KEY);
        http.removeContext("/");
        http.createContext("/", ex -> {
            // Length -1 means no body; with status 0 no headers are sent at all and close() drops
            // the exchange, so the client sees the connection end.
            if (status > 0) ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        failing = true;
    }

    /** After failWith: the server answers again, its state kept. */
    public static synchronized void answer() {
        // With no failWith pending, "/" already belongs to server and nothing needs restoring.
        if (!failing) return;
        HttpServer http = (HttpServer) System.getProperties().get(KEY);
        http.removeContext("/");
        http.createContext("/", server);
        failing = false;
    }

    private static HttpServer bind() {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/server.xml")), "UTF-8");
            // Takes the text of the first element carrying name="server_url"; a URL without an
            // explicit port gives getPort() -1, which InetSocketAddress rejects, and that ends up
            // in the catch below.
            Matcher m = Pattern.compile("name=\"server_url\"[^>]*>([^<]+)<").matcher(xml);
            if (!m.find()) throw new IllegalStateException("no server_url in server.xml");
            URI url = URI.create(m.group(1).trim());
            // Tries i = 0 to 180 one second apart, 181 binds over about three minutes; the
            // BindException of the last try is rethrown.
            for (int i = 0; ; i++) {
                try {
                    return HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
                } catch (BindException busy) {
                    if (i == 180) throw busy;
                    Thread.sleep(1000);  // Robolectric's clock doesn't move here; count the tries
                }
            }
        } catch (Exception e) {
            // Every failure, an interrupted sleep included, reaches the caller unchecked, so
            // fresh() declares no exceptions.
            throw new IllegalStateException("replacement server: " + e, e);
        }
    }
}
