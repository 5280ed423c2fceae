/*
 * Starts the game by hand, with no Game helper, from a config holding a free port and a trusted
 * device list. It checks that the WebSocket runs on that port, that every expected mixin is
 * merged, and that the config file is rewritten with its full set of fields. It also checks that
 * the trusted device pairs with no code and that its flashlight reaches both the server and the
 * client. After Main.stop it checks that the effect is gone and the port no longer accepts
 * connections.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import com.melviria.client.ClientSyncState;

import net.minecraft.class_1007;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

/** Jobs 1-3: the mod starts from its metadata, SERVER_STARTED sets up config and port, stopping undoes it. */
class LifecycleTest {

    @Test
    void startsFromItsMetadataAndStopsCleanly() throws Exception {
        Path runDir = Files.createTempDirectory("melviria");
        Path config = Files.createDirectories(runDir.resolve("config"));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The port is only picked here; the socket is closed again before the game binds it.
            port = socket.getLocalPort();
        }
        Files.writeString(config.resolve("melviria.json"), "{\"websocketPort\": " + port + "}");
        // Listing lifecycle-phone before the start lets it pair below with no code.
        Files.writeString(config.resolve("melviria_trusted.json"), "[\"lifecycle-phone\"]");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        class_310 client = Main.start(runDir, new PrintStream(out, true, StandardCharsets.UTF_8), List.of("Steve"));
        // Kept outside the try so the effect can still be checked after Main.stop.
        class_3222 steve = client.field_1724;
        try {
            Main.handleLine(client, "/melviria status");
            assertTrue(out.toString(StandardCharsets.UTF_8).contains("WebSocket: Running (port " + port + ")"));
            // Every mixin of the config is merged into its target (the older sky hook finds no method to inject).
            Set<String> merged = new TreeSet<>();
            // Each target's declared methods are scanned for the MixinMerged annotation, which
            // names the mixin class that added the method.
            for (Class<?> target : List.of(MinecraftServer.class, class_3244.class, class_1309.class, class_1007.class,
                    class_765.class, class_4184.class, class_761.class, class_310.class, class_757.class)) {
                for (Method m : target.getDeclaredMethods()) {
                    MixinMerged mm = m.getAnnotation(MixinMerged.class);
                    // The package prefix is stripped, so client mixins appear as "client.Name".
                    if (mm != null) merged.add(mm.mixin().replace("com.melviria.mixin.", ""));
                }
            }
            assertEquals(Set.of("DndChatMixin", "FallDamageMixin", "MelviRiaMixin", "client.CameraShakeMixin",
                    "client.DarknessMixin", "client.MelviRiaClientMixin", "client.PlayerModelTiltMixin",
                    "client.PowerSaveFpsMixin", "client.SkyboxMixin", "client.SkyboxMixin_Pre1_21_9"), merged);
            String written = Files.readString(config.resolve("melviria.json"));
            // None of these fields is in the written config, so finding them shows that the start
            // saved the full config, defaults included.
            for (String field : List.of("webPanelEnabled", "shakeDecayTicks", "maxMessagesPerSecond")) {
                assertTrue(written.contains("\"" + field + "\""), field);
            }
            // A device listed before the start pairs without a code; its messages reach handlers and payloads.
            Game.Phone phone = new Game.Phone(port);
            phone.send("pair_request", "{\"deviceId\": \"lifecycle-phone\"}");
            phone.await("pair_accepted");
            phone.send("flashlight_state", "{\"on\": true}");
            long deadline = System.currentTimeMillis() + 5000;
            // Loops until both sides show the flashlight: Steve's class_1294.field_5925 effect on
            // the server and the client flag. It fails after 5 seconds.
            while (!(steve.method_6059(class_1294.field_5925) && ClientSyncState.isFlashlightOn())) {
                assertTrue(System.currentTimeMillis() < deadline, "flashlight not applied");
                client.runTick();
                Game.sleep(5);
            }
        } finally {
            // In finally, so the server and port are released even when an assertion fails.
            Main.stop(client);
        }
        assertFalse(steve.method_6059(class_1294.field_5925));
        // Once the game has stopped, connecting to the port must throw an IOException.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
    }
}
