package com.melviria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

/** The game as the start runs it (server, client, terminal), on a free port, for one test class. */
public final class Game implements AutoCloseable {
    public final Path runDir;
    public final int port;
    public final class_310 client;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Starts the game with the players; extraConfig is added to config/melviria.json (e.g. "\"shakeBreaksBlocks\": true"). */
    public Game(String extraConfig, String... players) throws IOException {
        runDir = Files.createTempDirectory("melviria");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/melviria.json"),
                "{\"websocketPort\": " + port + (extraConfig.isEmpty() ? "" : ", " + extraConfig) + "}");
        client = Main.start(runDir, new PrintStream(output, true, StandardCharsets.UTF_8), List.of(players));
    }

    public MinecraftServer server() { return client.getServer(); }
    public class_3218 world() { return server().method_30002(); }

    public class_3222 player(String name) {
        for (class_3222 p : server().method_3760().method_14571()) {
            if (p.method_5477().getString().equals(name)) return p;
        }
        return null;
    }

    /** Everything the game printed so far. */
    public String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** One tick of the start's loop: server tick, client tick and frame. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) client.runTick();
    }

    /** Ticks until the condition holds; fails after 5 seconds. */
    public void tickUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not reached");
            client.runTick();
            sleep(5);
        }
    }

    /** A terminal line of the local player; returns what the game printed for it. */
    public String type(String line) {
        int from = output().length();
        Main.handleLine(client, line);
        return output().substring(from);
    }

    /** Runs /melviria pair and returns the code it shows. */
    public String pairCode() {
        Matcher m = Pattern.compile("Code: (\\d{6})").matcher(type("/melviria pair"));
        if (!m.find()) throw new AssertionError("no pairing code shown");
        return m.group(1);
    }

    /** A phone paired with a fresh code. */
    public Phone pairedPhone(String deviceId) throws Exception {
        Phone phone = new Phone(port);
        phone.send("pair_request", "{\"code\": \"" + pairCode() + "\", \"deviceId\": \"" + deviceId + "\"}");
        phone.await("pair_accepted");
        return phone;
    }

    @Override
    public void close() {
        Main.stop(client);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A WebSocket client standing for the phone. */
    public static final class Phone implements WebSocket.Listener {
        public final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        public volatile boolean closed;
        private final StringBuilder partial = new StringBuilder();
        private final WebSocket socket;

        public Phone(int port) throws Exception {
            socket = HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create("ws://127.0.0.1:" + port + "/"), this).get(5, TimeUnit.SECONDS);
        }

        public void send(String type, String data) {
            sendRaw("{\"type\": \"" + type + "\", \"data\": " + data + "}");
        }

        public void sendRaw(String text) {
            socket.sendText(text, true).join();
        }

        /** The next message of the type (others are skipped); fails after 5 seconds. */
        public JsonObject await(String type) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < deadline) {
                JsonObject msg = received.poll(50, TimeUnit.MILLISECONDS);
                if (msg != null && msg.get("type").getAsString().equals(type)) return msg;
            }
            throw new AssertionError("no " + type + " message");
        }

        /** Waits for the next notification and returns its text. */
        public String notification() throws InterruptedException {
            return await("notification").getAsJsonObject("data").get("message").getAsString();
        }

        public void close() {
            socket.sendClose(WebSocket.NORMAL_CLOSURE, "bye").join();
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            partial.append(data);
            if (last) {
                received.add(JsonParser.parseString(partial.toString()).getAsJsonObject());
                partial.setLength(0);
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            closed = true;
            return null;
        }
    }
}
