/*
 * Decodes Base64 camera frames from the phone, keeps the newest decoded bytes in latestFrame, and
 * sends them as a SkyboxTextureS2CPayload to every player in server.method_3760().method_14571().
 * handleCameraFrame stores each valid frame but calls broadcastFrame only when
 * BROADCAST_INTERVAL_MS has passed since the last send. No timer sends a stored frame later. reset
 * clears the stored frame and sends a zero-length payload.
 */
package com.melviria.feature;

import com.melviria.MelviRia;
import com.melviria.config.MelviRiaConfig;
import com.melviria.network.payloads.SkyboxTextureS2CPayload;

import java.util.Base64;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Camera Skybox — stream your phone's camera as the Minecraft sky.
 *
 * The phone sends image frames as Base64.
 * Server decodes them and relays them to all clients as a skybox texture payload,
 * at a capped broadcast rate.
 */
public class SkyboxManager {
    private final MinecraftServer server;
    private byte[] latestFrame = null;
    private long lastBroadcastTime = 0;
    /**
     * 1000 / 42 is about 23.8 sends per second.
     */
    private static final long BROADCAST_INTERVAL_MS = 42; // ~24fps broadcast cap

    public SkyboxManager(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Counts successfully decoded frames; used only to limit logging to frames 1 to 3 and every
     * 100th frame.
     */
    private int frameCount = 0;

    public void handleCameraFrame(String base64Image) {
        if (!MelviRiaConfig.get().skyboxEnabled) return;
        if (base64Image == null || base64Image.isEmpty()) return;

        try {
            // Overwritten before the rate check, so a frame that arrives too early is never sent
            // by itself; it is only held until the next frame replaces it.
            latestFrame = Base64.getDecoder().decode(base64Image);
        } catch (IllegalArgumentException e) {
            MelviRia.LOGGER.warn("Invalid base64 camera frame received");
            return;
        }

        frameCount++;
        if (frameCount <= 3 || frameCount % 100 == 0) {
            MelviRia.LOGGER.info("[SkyboxManager] Received camera frame #{} — {} bytes decoded", frameCount, latestFrame.length);
        }

        long now = System.currentTimeMillis();
        // Example: last send at 1000 ms and a frame at 1030 gives 30 < 42, so it is skipped; a
        // frame at 1045 is sent and becomes the new lastBroadcastTime. Because the field starts at
        // 0, the first frame always goes out.
        if (now - lastBroadcastTime < BROADCAST_INTERVAL_MS) return;
        lastBroadcastTime = now;
        broadcastFrame();
    }

    private void broadcastFrame() {
        if (latestFrame == null) return;
        // Uses the same frameCount test as the receive log, so both log lines appear for the same
        // frames.
        if (frameCount <= 3 || frameCount % 100 == 0) {
            MelviRia.LOGGER.info("[SkyboxManager] Broadcasting frame to {} players ({} bytes)",
                server.method_3760().method_14571().size(), latestFrame.length);
        }
        SkyboxTextureS2CPayload payload = new SkyboxTextureS2CPayload(latestFrame);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    public void reset() {
        latestFrame = null;
        SkyboxTextureS2CPayload payload = new SkyboxTextureS2CPayload(new byte[0]);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
