/*
 * Runs one game shared by all tests, with Steve (the local player) and Alex, and one paired phone.
 * Each test sends phone messages and ticks until the client shows the effect: camera lean and
 * model tilt, fall damage, camera sky pass, shake jitter, OpenAL voice, chat blocking, screenshot
 * flash, and the power-save frame rate. Because game and phone are static and shared, the
 * AfterEach reset must bring every effect back to rest before the next test runs. Helpers read the
 * renderer's recorded draws, passes, HUD fills and the OpenAL wave file.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

import com.melviria.client.ClientSyncState;
import com.melviria.client.VoicePlayer;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10055;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4184;

/** What the client does with the phone's messages, through the start's ticks and frames (JOBS.md 11, 13, 16, 21, 25-27). */
class ClientEffectsTest {
    /**
     * Shared by every test, started once in start() and closed once in stop().
     */
    private static Game game;
    private static Game.Phone phone;

    @BeforeAll
    static void start() throws Exception {
        game = new Game("", "Steve", "Alex");
        phone = game.pairedPhone("client-effects-phone");
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    /** sensors_stopped, then ticks until the client has eased every effect back to rest. */
    @AfterEach
    void reset() throws Exception {
        // Waiting for gravity, tilt, shake and flash to reach exactly zero or false stops an eased
        // effect from leaking into the next test.
        stopSensors();
        game.tickUntil(() -> ClientSyncState.getGravityX() == 0 && ClientSyncState.getGravityY() == 0
                && ClientSyncState.getGravityZ() == 0 && ClientSyncState.getTiltRoll() == 0
                && ClientSyncState.getTiltPitch() == 0 && !ClientSyncState.isShaking() && !ClientSyncState.isFlashing());
    }

    /** Sends sensors_stopped and runs the tick that handles it (the server queues messages in their order). */
    private static void stopSensors() throws InterruptedException {
        phone.send("sensors_stopped", "{}");
        // A lone "{" is malformed on purpose. Its error reply can only arrive after the earlier
        // sensors_stopped has been queued, so awaiting it orders the two messages before the tick.
        phone.sendRaw("{");
        assertEquals("Invalid message format", phone.notification());
        // One tick is enough for the queued sensors_stopped to be handled.
        game.tick(1);
    }

    @Test
    void tiltPushesTheLocalPlayerLeansTheCameraAndTiltsPlayerModels() {
        class_3222 steve = game.player("Steve");
        // Starting method_23317 and method_23321 readings, used as the baseline for the push
        // below.
        double x = steve.method_23317(), z = steve.method_23321();
        phone.send("orientation", "{\"gx\": 6, \"gy\": -6, \"gz\": 4.5}");
        // The push must raise both readings by more than 0.2 before the camera is checked.
        game.tickUntil(() -> steve.method_23317() > x + 0.2 && steve.method_23321() > z + 0.2);
        class_4184 camera = game.client.gameRenderer.camera;
        // Compared to Steve's own method_36454 and method_36455 with a margin of 1, so rounding
        // alone cannot pass the check.
        assertTrue(camera.getYaw() < steve.method_36454() - 1, "camera leans sideways");
        assertTrue(camera.getPitch() > steve.method_36455() + 1, "camera leans forward");
        // Both players, Steve and Alex, are expected among the models the last frame drew.
        assertEquals(2, game.client.gameRenderer.lastPlayers.size());
        for (class_10055 model : game.client.gameRenderer.lastPlayers) {
            // A plain yaw turn keeps the model upright; the roll tilts it.
            Vector3f up = model.pose.transformDirection(new Vector3f(0, 1, 0));
            // If the sum of the absolute x and z of the transformed up vector is above 0.05, the
            // model is leaning, not just turned.
            assertTrue(Math.abs(up.x) + Math.abs(up.z) > 0.05f, model.name + " tilted");
        }
    }

    @Test
    void lowGravityShortensFalls() {
        // With the baseline of 11 health lost, the drop to 2 below shows that low gravity changes
        // the damage.
        assertEquals(11f, fallDamage(), "14-block fall in normal gravity");
        // gz of -9.8 with no x or y component is the orientation the gravity manager reads as low
        // gravity.
        phone.send("orientation", "{\"gx\": 0, \"gy\": 0, \"gz\": -9.8}");
        game.tickUntil(() -> PhoneStateManager.getInstance().getGravityManager().isLowGravity());
        assertEquals(2f, fallDamage(), "the same fall in low gravity");
    }

    /** Drops Alex (not pushed by the client) 14 blocks and returns the health he loses on landing. */
    private static float fallDamage() {
        class_3222 alex = game.player("Alex");
        // The landing test is that method_23318 returns to exactly this starting reading.
        double ground = alex.method_23318();
        float health = alex.method_6032();
        alex.method_18800(0, 0, 0);
        alex.method_5808(alex.method_23317(), ground + 14, alex.method_23321(), 0f, 0f);
        game.tickUntil(() -> alex.method_23318() == ground);
        // The health before the drop minus the health after landing, for example 20 - 9 = 11.
        return health - alex.method_6032();
    }

    @Test
    void cameraFrameIsVignettedAndDrawnInItsOwnPassUntilCleared() throws Exception {
        // A solid 32x32 image of 0x20C040 lets the centre and corner pixels show the vignette.
        BufferedImage frame = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) frame.setRGB(x, y, 0x20C040);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(frame, "png", png);
        phone.send("camera_frame", "{\"image\": \"" + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}");
        // Waits for the first draw of the camera sky quad.
        game.tickUntil(() -> !skyDraws().isEmpty());
        assertTrue(game.client.gameRenderer.lastPasses.contains("melviria_camera_sky"));
        String draw = skyDraws().get(0);
        // The last space-separated token of the draw record is read as a number. Below 0.85 means
        // the frame is still fading in on its first draw.
        assertTrue(Float.parseFloat(draw.substring(draw.lastIndexOf(' ') + 1)) < 0.85f, "fading in: " + draw);
        class_1011 image = skyTexture().image();
        // Pixel (16,16) keeps full alpha and the sent colour, 0xFF20C040. Pixel (0,0) is all zero,
        // so the vignette removes the corner completely.
        assertEquals(0xFF20C040, image.method_61940(16, 16), "centre keeps its colour");
        assertEquals(0, image.method_61940(0, 0), "corner faded out");

        // Stopping the sensors must drop the texture, the render pass and the draws within the one
        // tick stopSensors runs.
        stopSensors();
        assertNull(skyTexture());
        assertFalse(game.client.gameRenderer.lastPasses.contains("melviria_camera_sky"));
        assertEquals(List.of(), skyDraws());
    }

    private static class_1043 skyTexture() {
        // Returns null once the texture is released, which the camera frame test checks.
        return game.client.method_1531().getTexture(class_2960.method_60655("melviria", "camera_sky"));
    }

    private static List<String> skyDraws() {
        // Matches only draw records starting with the camera sky label and a 6-index count, which
        // is one quad.
        return RenderSystem.getDevice().draws.stream().filter(d -> d.startsWith("MelviRia Camera Sky: 6 indices")).toList();
    }

    @Test
    void shakeJittersTheCameraUntilItEnds() {
        class_3222 steve = game.player("Steve");
        class_4184 camera = game.client.gameRenderer.camera;
        phone.send("shake_event", "{\"intensity\": 8}");
        // The first jitter shows up as the camera yaw differing from Steve's method_36454.
        game.tickUntil(() -> camera.getYaw() != steve.method_36454());
        Set<String> views = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            views.add(camera.getYaw() + " " + camera.getPitch());
            game.tick(1);
        }
        // Five samples over five ticks give five distinct yaw and pitch pairs, so no frame repeats
        // a jitter.
        assertEquals(5, views.size(), "a new jitter every frame");
        // After 30 more ticks the shake has ended, and the camera must match the player exactly,
        // with no leftover offset.
        game.tick(30);
        assertEquals(steve.method_36454(), camera.getYaw());
        assertEquals(steve.method_36455(), camera.getPitch());
    }

    @Test
    void voiceIsPlayedThroughOpenAlAboveThePlayer() throws Exception {
        // 640 bytes hold 320 little-endian 16-bit samples. The formula gives 440 cycles per 16000
        // samples, at amplitude 20000, well above the 2000 threshold in openAlPlayedSound.
        ByteBuffer pcm = ByteBuffer.allocate(640).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 320; i++) pcm.putShort((short) (20000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        String audio = Base64.getEncoder().encodeToString(pcm.array());
        // Eight copies give the player 2560 samples to queue.
        for (int i = 0; i < 8; i++) phone.send("voice_data", "{\"audio\": \"" + audio + "\"}");
        game.tickUntil(ClientEffectsTest::openAlPlayedSound);
        var source = VoicePlayer.class.getDeclaredField("alSource");
        source.setAccessible(true);
        float[] x = new float[1], y = new float[1], z = new float[1];
        AL10.alGetSource3f(source.getInt(null), AL10.AL_POSITION, x, y, z);
        class_3222 steve = game.player("Steve");
        // The source sits 30 above Steve's method_23318 reading and at his method_23317 reading,
        // within 0.01.
        assertEquals(steve.method_23318() + 30, y[0], 0.01);
        assertEquals(steve.method_23317(), x[0], 0.01);
    }

    /** OpenAL Soft's wave writer (src/test/resources/alsoft.conf) records what is played, 16-bit mono. */
    private static boolean openAlPlayedSound() {
        try {
            byte[] wav = Files.readAllBytes(Path.of("target/openal.wav"));
            // Decoding as ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset
            // of the "data" chunk id.
            int data = new String(wav, StandardCharsets.ISO_8859_1).indexOf("data");
            if (data < 0) return false;
            ByteBuffer samples = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            // Sample data starts 8 bytes past the id (4-byte id and 4-byte size). Any sample with
            // magnitude above 2000 counts as heard.
            for (int i = data + 8; i + 1 < wav.length; i += 2) if (Math.abs(samples.getShort(i)) > 2000) return true;
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    void chatIsDroppedWhileDoNotDisturbIsOn() {
        class_3222 alex = game.player("Alex");
        phone.send("dnd_state", "{\"enabled\": true}");
        // Waits for the ON notice to reach Alex before typing, so the chat that follows is surely
        // blocked.
        game.tickUntil(() -> alex.messages.stream().anyMatch(m -> m.contains("Do Not Disturb is ON")));
        // Carriage returns are stripped so the expected line matches whatever line separator the
        // platform prints.
        assertEquals("[Steve] 📵 Do Not Disturb is ON — chat is disabled\n", game.type("hello").replace("\r", ""));
        assertFalse(alex.messages.stream().anyMatch(m -> m.contains("hello")));
        phone.send("dnd_state", "{\"enabled\": false}");
        game.tickUntil(() -> alex.messages.stream().anyMatch(m -> m.contains("Do Not Disturb is OFF")));
        // After the OFF notice the same line is delivered to Alex again.
        assertTrue(game.type("hello").contains("[Alex] <Steve> hello"));
    }

    @Test
    void screenshotIsSavedWithShutterAndFadingFlash() throws Exception {
        class_3222 steve = game.player("Steve");
        phone.send("screenshot_taken", "{}");
        game.tickUntil(() -> flash() != null);
        // Element 4 of a fill holds its ARGB colour; the unsigned shift by 24 gives its alpha from
        // 0 to 255.
        int alpha = flash()[4] >>> 24;
        assertTrue(alpha < 255, "fading white flash");
        List<int[]> fills = game.client.gameRenderer.lastHud.fills;
        // The two ghost layers are fills offset from the origin, one with positive x and y and one
        // with negative.
        assertTrue(fills.stream().anyMatch(f -> f[0] > 0 && f[1] > 0), "ghost layer down-right");
        assertTrue(fills.stream().anyMatch(f -> f[0] < 0 && f[1] < 0), "ghost layer up-left");
        game.tick(5);
        // Five ticks later the flash alpha must be lower than the first reading.
        assertTrue((flash()[4] >>> 24) < alpha);
        game.tickUntil(() -> game.client.gameRenderer.lastHud.fills.isEmpty());

        // Exactly one file is expected, so no other test in this class may take a screenshot.
        File[] shots = game.runDir.resolve("screenshots").toFile().listFiles();
        assertEquals(1, shots.length);
        BufferedImage shot = ImageIO.read(shots[0]);
        // The saved image is 320x180, the same size as the full-screen flash fill.
        assertEquals(List.of(320, 180), List.of(shot.getWidth(), shot.getHeight()));
        assertTrue(steve.messages.contains("[Steve] Saved screenshot as " + shots[0].getName()));
        assertEquals(List.of("ui.camera_shutter"), steve.sounds);
    }

    /** The full-screen white fill of the last frame's HUD, or null. */
    private static int[] flash() {
        // Each fill is [x, y, width, height, argb]. The mask ignores alpha so the flash matches as
        // it fades.
        return game.client.gameRenderer.lastHud.fills.stream()
                .filter(f -> f[0] == 0 && f[1] == 0 && f[2] == 320 && f[3] == 180 && (f[4] & 0xFFFFFF) == 0xFFFFFF)
                .findFirst().orElse(null);
    }

    @Test
    void powerSaveDrawsItsLabelAndSlowsFrames() {
        phone.send("power_save_state", "{\"enabled\": true}");
        game.tickUntil(() -> game.client.gameRenderer.lastHud.texts.contains("⚡ Power Saving Mode"));
        // 60 ms or more per tick means at most about 16 frames a second.
        assertTrue(frameMillis() >= 60, "15 frames a second at most");
        phone.send("power_save_state", "{\"enabled\": false}");
        game.tickUntil(() -> game.client.gameRenderer.lastHud.texts.isEmpty());
        // The smaller of two samples is used, so one slow tick alone cannot fail the check.
        assertTrue(Math.min(frameMillis(), frameMillis()) < 60);
    }

    private static long frameMillis() {
        long start = System.nanoTime();
        game.tick(1);
        // Wall time of one tick, in whole milliseconds from nanoTime.
        return (System.nanoTime() - start) / 1_000_000;
    }
}
