package com.melviria.feature;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Player Pickup — move any player around by dragging on the phone.
 *
 * While a player is held, status effects keep them from moving on their own,
 * and each tick moves their X/Z toward the drag position while easing their Y
 * toward a hover height above the ground. When released, they float back down.
 */
public class PlayerPickupManager {
    private final MinecraftServer server;

    /**
     * Only one player is held at a time, and null means nobody is held. The stored name is
     * compared exactly as findPlayer compares names.
     */
    private String heldPlayerName = null;
    private double targetX;
    private double targetZ;
    /** Held players who went offline; release() runs for each once they are back online. */
    private final Set<String> releaseOnReturn = new HashSet<>();

    private static final float HOVER_HEIGHT = 2.5f;  // block above surface — player hovers here
    private static final float MOVE_SPEED  = 0.6f;   // blocks/tick — fast enough to keep up with drag

    public PlayerPickupManager(MinecraftServer server) {
        this.server = server;
    }

    public void handleDrag(String playerName, double worldX, double worldZ) {
        if (playerName == null || playerName.isEmpty()) return;

        class_3222 player = findPlayer(playerName);
        if (player == null) return;

        // A drag naming someone new releases the player held so far and runs pickUp, which resets
        // the target to the new player's current X/Z. The drag target below then overwrites it.
        if (!playerName.equals(heldPlayerName)) {
            reset();
            pickUp(player);
        }

        // Store drag target — tick() moves the player gradually
        this.targetX = worldX;
        this.targetZ = worldZ;
    }

    public void handleRelease(String playerName) {
        if (playerName == null || !playerName.equals(heldPlayerName)) return;

        class_3222 player = findPlayer(playerName);
        if (player != null) {
            release(player);
        }
        heldPlayerName = null;
    }

    private void pickUp(class_3222 player) {
        // The name is stored as the server reports it, so later equality checks and findPlayer
        // lookups match.
        heldPlayerName = player.method_5477().getString();
        releaseOnReturn.remove(heldPlayerName);
        // Starting the target at the current position means a tick before any drag leaves the
        // player in place horizontally.
        targetX = player.method_23317();
        targetZ = player.method_23321();

        // Hold effects — removed again on release
        player.method_6092(new class_1293(
            class_1294.field_5909, 999999, 255, false, false, false));

        player.method_6092(new class_1293(
            class_1294.field_5902, 999999, 0, false, false, false));

        player.method_6092(new class_1293(
            class_1294.field_5907, 999999, 255, false, false, false));

        // Velocity = 0 every tick in tick() keeps them frozen mid-air
        player.method_18800(0, 0, 0);
        player.field_6037 = true;
    }

    private void release(class_3222 player) {
        player.method_6016(class_1294.field_5909);
        player.method_6016(class_1294.field_5902);
        player.method_6016(class_1294.field_5907);

        // Give 10 seconds of slow falling so they land gently, not crash
        player.method_6092(new class_1293(
            class_1294.field_5906, 200, 0, false, true, true));

        // A small downward velocity starts the descent straight away.
        player.method_18800(0, -0.1, 0);
        player.field_6037 = true;
    }

    /**
     * Called every server tick to smoothly move the held player toward targetX/Z.
     * Eases them toward hover height above the surface.
     */
    public void tick() {
        releaseOnReturn.removeIf(name -> {
            class_3222 returned = findPlayer(name);
            if (returned != null) release(returned);
            return returned != null;
        });
        if (heldPlayerName == null) return;

        class_3222 player = findPlayer(heldPlayerName);
        // A held player who went offline is released once they are back online, since their hold
        // effects stay with them.
        if (player == null) {
            releaseOnReturn.add(heldPlayerName);
            heldPlayerName = null;
            return;
        }

        class_3218 world = null;
        for (class_3218 w : server.method_3738()) {
            if (w.method_18456().contains(player)) { world = w; break; }
        }
        // The teleport below needs the player's world. If the player is in none, holding ends.
        if (world == null) { heldPlayerName = null; return; }

        // Move toward drag target at fixed speed (no lerp overshoot)
        double dx = targetX - player.method_23317();
        double dz = targetZ - player.method_23321();
        double dist = Math.sqrt(dx * dx + dz * dz);

        double newX, newZ;
        // Each tick moves at most MOVE_SPEED along a straight line. A target 3 east and 4 north
        // gives dist 5 and a step of (0.36, 0.48). Within 0.6 it snaps to the target, which also
        // avoids dividing by a zero dist.
        if (dist > MOVE_SPEED) {
            newX = player.method_23317() + (dx / dist) * MOVE_SPEED;
            newZ = player.method_23321() + (dz / dist) * MOVE_SPEED;
        } else {
            newX = targetX;
            newZ = targetZ;
        }

        // Ease Y toward the hover height above the surface
        double safeY = findSafeHoverY(world, newX, newZ, player.method_23318());
        // Each tick closes 30% of the remaining vertical gap. A 10-block gap shrinks to 7, then
        // 4.9, then 3.43, so the height settles without a hard snap.
        double smoothY = player.method_23318() + (safeY - player.method_23318()) * 0.3;

        player.method_48105(world, newX, smoothY, newZ, Set.of(), player.method_36454(), player.method_36455(), false);
        player.method_18800(0, 0, 0);
        player.field_6037 = true;

        // Particles every 3 ticks
        if (server.method_3780() % 3 == 0) {
            world.method_65096(class_2398.field_11207,
                player.method_23317(), player.method_23318() + 1, player.method_23321(),
                3, 0.5, 0.5, 0.5, 0.02);
        }
    }

    /**
     * Returns the Y the player should float at: HOVER_HEIGHT blocks above the first solid block
     * found scanning down from just above currentY at X/Z.
     */
    private double findSafeHoverY(class_3218 world, double x, double z, double currentY) {
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        // The scan starts 5 blocks above the player so a raised surface just overhead still counts
        // as ground. For example, currentY 64.7 gives startY 69.
        int startY = (int) currentY + 5;

        // Scan down for topmost solid surface
        int groundY = startY;
        for (int y = startY; y > world.method_31607(); y--) {
            class_2680 state = world.method_8320(new class_2338(blockX, y, blockZ));
            if (!state.method_26215() && state.method_26227().method_15769()
                    && state.method_26212(world, new class_2338(blockX, y, blockZ))) {
                groundY = y;
                break;
            }
            if (!state.method_26215() && state.method_26212(world, new class_2338(blockX, y, blockZ))) {
                groundY = y;
                break;
            }
        }

        // A ground block at y=63 gives 66.5: one block up to stand on it, plus the 2.5 gap.
        double hoverY = groundY + 1 + HOVER_HEIGHT; // block above the ground + hover gap

        // Safety: if that spot is buried, scan up for first two air blocks
        class_2338 feet = new class_2338(blockX, (int) hoverY, blockZ);
        class_2338 head = new class_2338(blockX, (int) hoverY + 1, blockZ);
        if (!world.method_8320(feet).method_26215() || !world.method_8320(head).method_26215()) {
            for (int y = (int) hoverY; y < (int) hoverY + 10; y++) {
                class_2338 f = new class_2338(blockX, y, blockZ);
                class_2338 h = new class_2338(blockX, y + 1, blockZ);
                if (world.method_8320(f).method_26215() && world.method_8320(h).method_26215()) {
                    // A clear spot replaces the fractional height with the whole block y.
                    hoverY = y;
                    break;
                }
            }
        }
        return hoverY;
    }

    /**
     * This is a linear scan with an exact, case-sensitive name match. It returns null when nobody
     * matches.
     */
    private class_3222 findPlayer(String name) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5477().getString().equals(name)) return p;
        }
        return null;
    }

    /**
     * The held player is released now if still online, else once back online, and the state is
     * cleared either way.
     */
    public void reset() {
        if (heldPlayerName != null) {
            class_3222 player = findPlayer(heldPlayerName);
            if (player != null) release(player);
            else releaseOnReturn.add(heldPlayerName);
        }
        heldPlayerName = null;
    }
}
