/*
 * Serves fixed responses for the request and download tests from the JDK's HttpServer, bound to a
 * free loopback port, so no outside network is used. Each test opens one in try-with-resources and
 * builds request URLs with url, which reads the chosen port back. waitFor goes with it: background
 * work started against the server posts its results to the main looper, which Robolectric runs
 * only when it is pumped.
 */
package com.solsavan.shivamadvisory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * An HTTP server on 127.0.0.1 for the tests: "/files/NAME" sends the bytes it was given, "/echo"
 * answers with the method, the body and the X-Token header, "/missing" answers 404, "/cut/NAME"
 * sends half of the bytes and drops the connection.
 */
class LocalServer implements AutoCloseable {

    private final HttpServer mServer;

    LocalServer(final byte[] fileBytes) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under /files/ gets the same bytes, so the file name in the URL matters only
        // to the client.
        mServer.createContext("/files/", exchange -> send(exchange, 200, fileBytes));
        mServer.createContext("/echo", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            String answer = exchange.getRequestMethod() + " " + body + " token=" + exchange.getRequestHeaders().getFirst("X-Token");
            send(exchange, 200, answer.getBytes("UTF-8"));
        });
        mServer.createContext("/missing", exchange -> send(exchange, 404, "not here".getBytes("UTF-8")));
        mServer.createContext("/cut/", exchange -> {
            // Length 0 means chunked, with no length announced, so the client cannot tell from the
            // headers that the body will be short.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(fileBytes, 0, fileBytes.length / 2);
            exchange.getResponseBody().flush();
            // Throwing ends the exchange before the final chunk, so the client sees the body break
            // off.
            throw new java.io.IOException("connection dropped");
        });
        mServer.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        mServer.stop(0);
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        // The exact length is announced, so the client knows where the body ends.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Runs the main looper until the condition holds, for background work that posts back to it.
     * The looper clock moves on with each round, so work that a background thread delays (as
     * Picasso delays its batch of finished images) comes due.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds, checking in steps of about 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // A real sleep lets background threads make progress between looper rounds.
            Thread.sleep(20);
        }
        // Failing here keeps a request that never finishes from letting the test pass.
        throw new AssertionError("timed out");
    }
}
