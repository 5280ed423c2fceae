/*
 * Checks the web panel served on the WebSocket's own port, over plain HTTP, over TLS and with the
 * panel turned off in the config. Requests are written by hand on a raw socket, so paths such as
 * /../pom.xml reach the server exactly as written and are not normalised by an HTTP client. The
 * game is started once for the class with only Steve, and the disabled test restores the config
 * file afterwards.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4: the web panel over HTTP and HTTPS on the WebSocket port. */
class WebPanelTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game("", "Steve");
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    /** A raw GET (so the path is sent as written) and the whole response. */
    private static String get(Socket socket, String path) throws Exception {
        // try-with-resources on the passed socket closes it after the response, whether it is
        // plain or TLS.
        try (socket) {
            socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            // readAllBytes returns only at end of stream, which comes because the request asks the
            // server to close the connection.
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String get(String path) throws Exception {
        return get(new Socket("127.0.0.1", game.port), path);
    }

    private static void assertAnswer(String start, String response) {
        assertTrue(response.startsWith(start), response);
    }

    @Test
    void servesThePanelAndRefusesBadPaths() throws Exception {
        String page = get("/");
        assertAnswer("HTTP/1.1 200 OK", page);
        // The page must be HTML and contain the pairing client, found by its pair_request text.
        assertTrue(page.contains("content-type: text/html") && page.contains("pair_request"));
        assertAnswer("HTTP/1.1 404", get("/missing.js"));
        // A parent step, a backslash and a drive letter must each be refused with 400 rather than
        // looked up.
        for (String bad : List.of("/../pom.xml", "/web\\index.html", "/c:index.html")) {
            assertAnswer("HTTP/1.1 400", get(bad));
        }
    }

    @Test
    void servesThePanelOverTls() throws Exception {
        // Accepts any certificate chain, so the handshake succeeds without knowing which
        // certificate the server presents.
        X509TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[] {trustAll}, null);
        // The TLS request goes to the same port as plain HTTP, so the server must tell the two
        // apart on one socket.
        assertAnswer("HTTP/1.1 200 OK", get(tls.getSocketFactory().createSocket("127.0.0.1", game.port), "/"));
    }

    @Test
    void disabledPanelAnswersNotFound() throws Exception {
        Path file = game.runDir.resolve("config/melviria.json");
        String saved = Files.readString(file);
        // The replace depends on exact spacing in the saved file; the finally block writes it back
        // and reloads even if an assertion fails, so the panel is on again for other tests.
        Files.writeString(file, saved.replace("\"webPanelEnabled\": true", "\"webPanelEnabled\": false"));
        game.type("/melviria reload");
        try {
            String response = get("/");
            assertAnswer("HTTP/1.1 404", response);
            assertTrue(response.endsWith("Web panel disabled"), response);
        } finally {
            Files.writeString(file, saved);
            game.type("/melviria reload");
        }
    }
}
