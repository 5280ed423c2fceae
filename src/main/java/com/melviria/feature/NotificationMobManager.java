/*
 * Spawns one tagged, named silverfish near each online player per call, at most once every 40
 * ticks, and removes those silverfish later. spawnNotificationMob finds each player's world by
 * searching the player lists of the worlds, then builds, configures and adds the mob. tick removes
 * tagged silverfish whose field_6012 is no longer negative. reset removes every tagged silverfish
 * at once.
 */
package com.melviria.feature;

import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1614;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.server.MinecraftServer;

/**
 * Notification Mobs.
 * A glowing, named silverfish spawns near each player when a notification arrives
 * and is removed after a short lifetime.
 */
public class NotificationMobManager {

    /**
     * The tag lets tick and reset remove only the silverfish spawned here and leave any other
     * silverfish alone.
     */
    private static final String NOTIFICATION_TAG = "MelviRiaNotif";
    private final MinecraftServer server;
    private long lastSpawnTick = 0;
    private static final int COOLDOWN_TICKS = 40; // 2 seconds minimum between spawns
    private static final int LIFETIME_TICKS = 60; // 3 seconds then removed

    public NotificationMobManager(MinecraftServer server) {
        this.server = server;
    }

    public void spawnNotificationMob() {
        long currentTick = server.method_30002().method_8510();
        // The cooldown is global, not per player, so a call within 40 ticks of the last spawn does
        // nothing for anyone.
        if (currentTick - lastSpawnTick < COOLDOWN_TICKS) return;
        lastSpawnTick = currentTick;

        for (class_3222 player : server.method_3760().method_14571()) {
            class_3218 world = null;
            for (class_3218 w : server.method_3738()) {
                if (w.method_18456().contains(player)) {
                    world = w;
                    break;
                }
            }
            // A player not found in any world's list gets no mob.
            if (world == null) continue;

            // Spawn near the player
            double angle = Math.random() * Math.PI * 2;
            // angle covers a full circle and dist falls in [2, 4), so the mob lands on a ring
            // around the player at the player's own Y.
            double dist = 2 + Math.random() * 2;
            double spawnX = player.method_23317() + Math.cos(angle) * dist;
            double spawnZ = player.method_23321() + Math.sin(angle) * dist;
            double spawnY = player.method_23318();

            class_1614 silverfish = class_1299.field_6125.method_5883(world, class_3730.field_16462);
            if (silverfish == null) continue;

            silverfish.method_5808(spawnX, spawnY, spawnZ,
                    (float)(Math.random() * 360), 0f);
            silverfish.method_5665(class_2561.method_43470("❗ Notification").method_27695(class_124.field_1061, class_124.field_1067));
            silverfish.method_5880(true);
            silverfish.method_5834(true);
            silverfish.method_5875(false);
            silverfish.method_5971();
            silverfish.method_5780(NOTIFICATION_TAG);

            // Set age so it despawns over time (age = negative of lifetime)
            silverfish.field_6012 = -LIFETIME_TICKS;

            // Added only after all settings above, including the tag, are in place.
            world.method_8649(silverfish);
        }
    }

    public void tick() {
        // Remove notification mobs whose lifetime has run out
        for (class_3218 world : server.method_3738()) {
            world.method_27909().forEach(entity -> {
                if (entity instanceof class_1614 silverfish) {
                    if (silverfish.method_5752().contains(NOTIFICATION_TAG)) {
                        // Spawning sets field_6012 to -60, so this check keeps the mob for as long
                        // as that value stays negative.
                        if (silverfish.field_6012 >= 0) {
                            silverfish.method_31472();
                        }
                    }
                }
            });
        }
    }

    public void reset() {
        for (class_3218 world : server.method_3738()) {
            world.method_27909().forEach(entity -> {
                if (entity instanceof class_1614 silverfish) {
                    if (silverfish.method_5752().contains(NOTIFICATION_TAG)) {
                        silverfish.method_31472();
                    }
                }
            });
        }
    }
}
