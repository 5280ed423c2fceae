package com.melviria.feature;

import com.melviria.config.MelviRiaConfig;
import com.melviria.network.payloads.AmbientLightS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Ambient Light → Time of Day.
 * Map room light level to game time (dark room = night, bright = day).
 * Also sends ambient brightness factor to all clients.
 */
public class AmbientLightTimeManager {

    private final MinecraftServer server;
    private float currentLux = 400f;
    private float targetBrightness = 1f;
    private float currentBrightness = 1f;
    private long targetTime = 6000; // Minecraft time (6000 = noon-ish)
    private boolean active = false;

    public AmbientLightTimeManager(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Only records the target; tick() moves world time and brightness toward it gradually. The
     * first reading sets active, and tick() does nothing until one arrives.
     */
    public void handleAmbientLight(float lux) {
        if (!MelviRiaConfig.get().ambientLightTimeEnabled) return;
        currentLux = lux;
        active = true;

        // Normalize: 0 lux → 0.0 brightness, 150+ lux → 1.0 brightness
        float normalizedLight = Math.min(1f, lux / 150f);
        // Example: 75 lux gives brightness 0.5 and target time 18000 - 0.5 × 12000 = 12000; any
        // reading of 150 lux or more gives 1.0 and 6000.
        targetBrightness = normalizedLight;

        // Map to time: 0 lux → midnight (18000), 150+ lux → noon (6000)
        targetTime = (long)(18000f - normalizedLight * 12000f);
    }

    public void tick() {
        if (!active || !MelviRiaConfig.get().ambientLightTimeEnabled) return;

        float smoothing = (float) MelviRiaConfig.get().ambientLightSmoothing;

        // Smooth brightness transition
        currentBrightness += (targetBrightness - currentBrightness) * smoothing;

        // Apply to world time (gradually)
        for (class_3218 world : server.method_3738()) {
            long currentTime = world.method_8532();
            // dayBase is the start of the current 24000-tick day, and currentDayTime is the
            // position within it.
            long dayBase = (currentTime / 24000) * 24000;
            long currentDayTime = currentTime - dayBase;

            // Calculate difference accounting for wraparound
            long diff = targetTime - currentDayTime;
            // Take the shorter way round the day cycle. With current 23000 and target 1000, diff
            // -22000 becomes +2000, so time moves forward past midnight.
            if (diff > 12000) diff -= 24000;
            if (diff < -12000) diff += 24000;

            // Gradual time shift (not instant)
            long step = (long) Math.max(-20, Math.min(20, diff * smoothing));
            // The step is clamped to ±20 ticks per tick. Within 10 ticks of the target nothing is
            // written, so the adjustment settles there.
            if (Math.abs(diff) > 10) {
                long newTime = dayBase + currentDayTime + step;
                // A backward step right after dayBase would drop below it; adding 24000 moves it
                // to the end of the same day instead.
                if (newTime < dayBase) newTime += 24000;
                world.method_29199(newTime);
            }
        }

        // Broadcast ambient light to clients
        var payload = new AmbientLightS2CPayload(currentBrightness);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * Stops tick() from moving time but leaves world time where it is. Clients are told brightness
     * 1.
     */
    public void reset() {
        active = false;
        currentBrightness = 1f;
        targetBrightness = 1f;

        // Reset brightness on all clients
        var payload = new AmbientLightS2CPayload(1f);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
