package com.melviria.feature;

import com.melviria.config.MelviRiaConfig;
import com.melviria.network.payloads.ProximityS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Proximity Stealth — go invisible while the phone reports proximity as blocked.
 *
 * When blocked: apply permanent invisibility to all players.
 * When clear:   strip invisibility, restore normal state.
 *
 * Also broadcasts the proximity state to all clients.
 */
public class ProximityManager {
    private final MinecraftServer server;
    /**
     * This is the last applied state. Repeated reports of the same value are ignored, so effects
     * are not reapplied on every message.
     */
    private boolean blocked = false;

    public ProximityManager(MinecraftServer server) {
        this.server = server;
    }

    public void handleProximity(boolean isBlocked) {
        // While disabled, the state is not recorded either. Later changes are compared against the
        // last state seen while enabled.
        if (!MelviRiaConfig.get().proximityStealthEnabled) return;
        if (blocked == isBlocked) return;
        blocked = isBlocked;

        for (class_3222 player : server.method_3760().method_14571()) {
            if (isBlocked) {
                // Invisible while blocked
                player.method_6092(new class_1293(class_1294.field_5905, Integer.MAX_VALUE, 0, false, false, true));
                player.method_5660(true);
            } else {
                player.method_6016(class_1294.field_5905);
                player.method_5660(false);
            }
        }

        // Tell all clients the new state
        ProximityS2CPayload payload = new ProximityS2CPayload(isBlocked);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * This clears the effect for every online player and tells clients the state is clear,
     * whatever the current state or config.
     */
    public void reset() {
        blocked = false;
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_6016(class_1294.field_5905);
            player.method_5660(false);
        }
        ProximityS2CPayload payload = new ProximityS2CPayload(false);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
