/*
 * Reacts to the phone screen switching off or on. It sends a darkness target and a fade length to
 * every client, then adds or removes the field_38092 effect on each player. handleScreenState
 * ignores a state equal to the stored one, so only real transitions broadcast. tick moves
 * currentDarkness toward the target by 1/darknessFadeTicks per call. reset returns everything to
 * the screen-on state and tells every client.
 */
package com.melviria.feature;

import com.melviria.config.MelviRiaConfig;
import com.melviria.network.payloads.DarknessUpdateS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Screen Off → Darkness.
 * When screen turns off, all players see Darkness vignette.
 */
public class DarknessManager {

    private final MinecraftServer server;
    /**
     * Starts true, so a first report that the screen is on counts as no change and sends nothing.
     */
    private boolean screenOn = true;
    private float currentDarkness = 0f;
    private float targetDarkness = 0f;
    private boolean needsBroadcast = false;

    public DarknessManager(MinecraftServer server) {
        this.server = server;
    }

    public void handleScreenState(boolean on) {
        if (!MelviRiaConfig.get().darknessEnabled) return;
        if (screenOn == on) return;
        screenOn = on;

        targetDarkness = on ? 0f : 1f;

        int fadeTicks = MelviRiaConfig.get().darknessFadeTicks;

        // Broadcast new darkness state to all clients
        var payload = new DarknessUpdateS2CPayload(targetDarkness, fadeTicks);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }

        // Apply Darkness status effect for screen-off, remove for screen-on
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!on) {
                // The effect lasts 100 ticks longer than the fade, so a 40-tick fade gives an
                // effect of 140 ticks.
                player.method_6092(new class_1293(
                        class_1294.field_38092, fadeTicks + 100, 0, false, false, true));
            } else {
                player.method_6016(class_1294.field_38092);
            }
        }
    }

    public void tick() {
        if (!MelviRiaConfig.get().darknessEnabled) return;

        // Smooth interpolation of darkness level
        if (Math.abs(currentDarkness - targetDarkness) > 0.01f) {
            // With darknessFadeTicks of 20 the step is 0.05, so a full fade from 0 to 1 takes 20
            // ticks. The min and max below stop the value from overshooting the target.
            float step = 1f / MelviRiaConfig.get().darknessFadeTicks;
            if (targetDarkness > currentDarkness) {
                currentDarkness = Math.min(targetDarkness, currentDarkness + step);
            } else {
                currentDarkness = Math.max(targetDarkness, currentDarkness - step);
            }
        }
    }

    public void reset() {
        screenOn = true;
        currentDarkness = 0f;
        targetDarkness = 0f;
        needsBroadcast = false;

        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_6016(class_1294.field_38092);
        }

        var payload = new DarknessUpdateS2CPayload(0f, 20);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
