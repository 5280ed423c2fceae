package com.melviria.feature;

import com.melviria.MelviRia;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Charging → Regen Effect.
 * When phone is charging, player gets Regeneration I.
 *
 * The mod tracks the charging state directly and applies/removes the regen
 * effect accordingly.
 */
public class ChargingRegenManager {

    private final MinecraftServer server;
    private boolean charging = false;
    private int tickCounter = 0;

    private static final int REFRESH_INTERVAL = 40; // Refresh every 2 seconds

    public ChargingRegenManager(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Only a change of state touches players; repeats are logged and then ignored. Unlike the
     * other handlers, this one has no config check.
     */
    public void handleChargingState(boolean isCharging) {
        MelviRia.LOGGER.info("Charging state received: {} (current: {})", isCharging, charging);
        if (this.charging == isCharging) return; // No state change
        this.charging = isCharging;
        MelviRia.LOGGER.info("Charging state changed to: {} — {} regen for {} players",
                isCharging, isCharging ? "applying" : "removing",
                server.method_3760().method_14571().size());

        // Immediately apply or remove effect from all online players
        for (class_3222 player : server.method_3760().method_14571()) {
            if (isCharging) {
                // Amplifier 0 with a 999999-tick duration. This is finite, and tick() re-adds the
                // effect for anyone who lost it.
                player.method_6092(new class_1293(
                        class_1294.field_5924, 999999, 0, false, true, true));
            } else {
                player.method_6016(class_1294.field_5924);
            }
        }
    }

    public void tick() {
        if (!charging) return;
        // Players are checked only every 40 ticks, and the counter advances only while charging.
        if (++tickCounter < REFRESH_INTERVAL) return;
        tickCounter = 0;

        // Refresh regen for any player who lost it (e.g. death, effect expiry)
        for (class_3222 player : server.method_3760().method_14571()) {
            // The effect is added only when it is missing, so an existing one keeps its remaining
            // time.
            if (!player.method_6059(class_1294.field_5924)) {
                player.method_6092(new class_1293(
                        class_1294.field_5924, 999999, 0, false, true, true));
            }
        }
    }

    /**
     * Removes the effect from every online player, including any who never received it here.
     */
    public void reset() {
        this.charging = false;
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_6016(class_1294.field_5924);
        }
    }

    public boolean isCharging() {
        return charging;
    }
}
