package com.melviria.feature;

import com.melviria.MelviRia;
import com.melviria.network.payloads.VoiceS2CPayload;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Voice chat — server side.
 *
 * Flow:
 *   base64 audio chunk → this class → queue
 *   → VoiceS2CPayload to all clients on the next tick
 *
 * Each payload carries a sky exposure value sampled for the first player:
 * 1 = open sky, dropping toward 0 the more blocks are above their head.
 */
public class VoiceManager {
    /**
     * The concurrent queue lets handleVoiceData and tick() use it without a lock. The volatile
     * exposure can likewise be read from any thread.
     */
    private final ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<>();
    private volatile float skyExposure = 1.0f;
    private final MinecraftServer server;
    private int tickCounter = 0;
    private int chunksReceived = 0;

    public VoiceManager(MinecraftServer server) {
        this.server = server;
    }

    /** Decodes and queues an audio chunk — never touches MC code. */
    public void handleVoiceData(String audioBase64) {
        try {
            byte[] pcm = Base64.getDecoder().decode(audioBase64);
            audioQueue.offer(pcm);
            // Keep queue from growing infinitely if server lags
            while (audioQueue.size() > 10) audioQueue.poll();
            chunksReceived++;
            if (chunksReceived <= 3 || chunksReceived % 200 == 0) {
                MelviRia.LOGGER.info("[VoiceManager] chunk #{} — {} bytes, queue: {}", chunksReceived, pcm.length, audioQueue.size());
            }
        } catch (Exception e) {
            MelviRia.LOGGER.error("[VoiceManager] Error decoding audio: {}", e.getMessage());
        }
    }

    /** Called every server tick — drains the queue and broadcasts to all clients. */
    public void tick() {
        // Drain the whole queue, sending each chunk to all clients
        byte[] chunk;
        // Each chunk goes out with the current exposure, which can be up to 10 ticks old.
        while ((chunk = audioQueue.poll()) != null) {
            VoiceS2CPayload payload = new VoiceS2CPayload(chunk, skyExposure);
            for (class_3222 player : server.method_3760().method_14571()) {
                ServerPlayNetworking.send(player, payload);
            }
        }

        // Update sky exposure sample every 10 ticks
        if (++tickCounter < 10) return;
        tickCounter = 0;

        List<class_3222> players = server.method_3760().method_14571();
        if (players.isEmpty()) return;
        // Only the first listed player is sampled, and every client receives that same value.
        class_3222 player = players.get(0);
        class_3218 world = null;
        for (class_3218 w : server.method_3738()) {
            if (w.method_18456().contains(player)) { world = w; break; }
        }
        if (world == null) return;

        class_2338 playerPos = player.method_24515();
        int surfaceY = world.method_8624(class_2902.class_2903.field_13202, playerPos.method_10263(), playerPos.method_10260());
        // This is two blocks above the player's block position, just over head height.
        int headY = playerPos.method_10264() + 2;

        if (headY >= surfaceY) {
            skyExposure = 1.0f; // fully outdoors
        } else {
            int cover = surfaceY - headY;
            // Each block of cover lowers exposure by 0.1. Four blocks give 0.6, and ten or more
            // give 0.
            skyExposure = Math.max(0f, 1f - (cover / 10f));
        }
    }

    public void reset() {
        audioQueue.clear();
        skyExposure = 1.0f;
        chunksReceived = 0;
    }
}
