package com.melviria.feature;

import com.melviria.config.MelviRiaConfig;
import com.melviria.network.payloads.ShakeEffectS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Reality Shake — shake your phone to shake the world.
 *
 * Server receives a shake event → sends the shake effect to ALL clients.
 * Each client reads intensity/decayTicks and shakes its camera.
 * Players also get a physics impulse pushed server-side.
 */
public class ShakeManager {
    private final MinecraftServer server;
    /**
     * The intensity is shared across events. A new shake never lowers a stronger ongoing one; it
     * only restarts the countdown.
     */
    private float currentIntensity = 0f;
    private int ticksRemaining = 0;

    public ShakeManager(MinecraftServer server) {
        this.server = server;
    }

    public void handleShakeEvent(float intensity, float dirX, float dirY, float dirZ) {
        if (!MelviRiaConfig.get().shakeEnabled) return;
        if (intensity < MelviRiaConfig.get().shakeThreshold) return;

        // Normalize intensity to 0–1 range
        float normalized = Math.min(1.0f, (intensity - (float) MelviRiaConfig.get().shakeThreshold) / 10.0f);

        // Store for ticking decay
        this.currentIntensity = Math.max(currentIntensity, normalized);
        // Every accepted event restarts the full countdown.
        this.ticksRemaining = MelviRiaConfig.get().shakeDecayTicks;

        // Push physics impulse to all players in every world
        float impulse = normalized * 0.7f;
        for (class_3218 world : server.method_3738()) {
            // Shove players
            for (class_3222 player : world.method_18456()) {
                player.method_5762(dirX * impulse, Math.abs(dirZ) * impulse * 0.5f, dirY * impulse);
                player.field_6037 = true;
            }
        }

        // Send shake effect to all clients
        ShakeEffectS2CPayload payload = new ShakeEffectS2CPayload(currentIntensity, ticksRemaining);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }

        // Optionally break fragile blocks around the players
        if (MelviRiaConfig.get().shakeBreaksBlocks && normalized > 0.5f) {
            breakFragileBlocks();
        }
    }

    public void tick() {
        if (ticksRemaining <= 0) return;
        ticksRemaining--;
        // Each tick keeps 92% of the intensity, so after 20 ticks about 19% remains (0.92^20 ≈
        // 0.19). It is forced to zero when the countdown ends.
        currentIntensity *= 0.92f;
        if (ticksRemaining <= 0) currentIntensity = 0f;
    }

    private void breakFragileBlocks() {
        // Break fragile blocks within the configured radius around each player
        int radius = MelviRiaConfig.get().shakeBreakRadius;
        for (class_3218 world : server.method_3738()) {
            for (class_3222 player : world.method_18456()) {
                class_2338 center = player.method_24515();
                for (int x = -radius; x <= radius; x++) {
                    for (int y = -radius; y <= radius; y++) {
                        for (int z = -radius; z <= radius; z++) {
                            class_2338 pos = center.method_10069(x, y, z);
                            class_2680 state = world.method_8320(pos);
                            if (isFragile(state)) {
                                world.method_22352(pos, true);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isFragile(class_2680 state) {
        return state.method_27852(class_2246.field_10033)
            || state.method_27852(class_2246.field_10285)
            || state.method_27852(class_2246.field_10295)
            || state.method_27852(class_2246.field_10495);
    }

    public void reset() {
        currentIntensity = 0f;
        ticksRemaining = 0;
        // Send zero intensity to stop all client shaking
        ShakeEffectS2CPayload payload = new ShakeEffectS2CPayload(0, 0);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
