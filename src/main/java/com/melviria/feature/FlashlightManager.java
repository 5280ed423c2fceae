/*
 * Mirrors a phone flashlight toggle. When it is on, every online player gets the field_5925
 * effect, and the effect is removed when it is off. The on/off state is then sent to each client.
 * Repeated identical states are not filtered out, so each call reapplies the effect and broadcasts
 * again.
 */
package com.melviria.feature;

import com.melviria.config.MelviRiaConfig;
import com.melviria.network.payloads.FlashlightS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Flashlight Mode.
 * Toggle on phone → all players get Night Vision, and clients are told the flashlight state.
 */
public class FlashlightManager {

    private final MinecraftServer server;
    private boolean flashlightOn = false;

    public FlashlightManager(MinecraftServer server) {
        this.server = server;
    }

    public void handleFlashlightState(boolean on) {
        if (!MelviRiaConfig.get().flashlightEnabled) return;

        flashlightOn = on;

        // Apply Night Vision to all players
        for (class_3222 player : server.method_3760().method_14571()) {
            if (on) {
                // The duration is Integer.MAX_VALUE ticks, so removal depends on an off message or
                // on reset.
                player.method_6092(new class_1293(
                        class_1294.field_5925, Integer.MAX_VALUE, 0, false, false, true));
            } else {
                player.method_6016(class_1294.field_5925);
            }
        }

        // Send flashlight state to client
        var payload = new FlashlightS2CPayload(on);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * Clears the effect and sends false even if the flashlight was never turned on.
     */
    public void reset() {
        flashlightOn = false;
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_6016(class_1294.field_5925);
        }

        var payload = new FlashlightS2CPayload(false);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
