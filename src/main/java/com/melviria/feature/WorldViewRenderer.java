/*
 * Every TICK_INTERVAL-th call to tick while the WebSocketBridge is paired, builds a "world_state"
 * JSON message and sends it to the phone. The map is centred on the player named by
 * setFocusPlayer, or on the first listed player if none matches. buildWorldState samples a square
 * grid of map colour ids around that player, lists every online player's position and stats, and
 * adds the time, weather and difficulty of that player's world. With no players online, it sends
 * an empty map and player list, plus overworld time and weather when server.method_30002() is
 * non-null.
 */
package com.melviria.feature;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melviria.network.MessageProtocol;
import com.melviria.network.WebSocketBridge;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3620;
import net.minecraft.server.MinecraftServer;

/**
 * Sends the phone a grid of map colors around the focused player, plus player
 * and world info, for rendering as a top-down minimap.
 */
public class WorldViewRenderer {
    /**
     * With a radius of 32, each row has 2*32+1 = 65 samples, giving 4225 entries in total.
     */
    private static final int MAP_RADIUS = 32;
    private static final int TICK_INTERVAL = 6;
    private final MinecraftServer server;
    private int tickCounter = 0;
    private String focusPlayerName = null; // null = default player (first in list)

    public WorldViewRenderer(MinecraftServer server) {
        this.server = server;
    }

    public void setFocusPlayer(String playerName) {
        this.focusPlayerName = playerName;
    }

    public String getFocusPlayer() {
        return focusPlayerName;
    }

    public void reset() {
        focusPlayerName = null;
    }

    public void tick() {
        WebSocketBridge bridge = WebSocketBridge.getInstance();
        // The counter does not advance while unpaired, so after pairing the first send comes six
        // calls later.
        if (bridge == null || !bridge.isPaired()) return;

        tickCounter++;
        // The counter resets only when it reaches the interval, so sends happen on calls 6, 12, 18
        // and so on.
        if (tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        List<class_3222> players = server.method_3760().method_14571();
        if (players.isEmpty()) {
            JsonObject data = new JsonObject();
            data.add("map", new JsonArray());
            // A mapSize of 0 with empty arrays keeps the same keys as the populated message.
            data.addProperty("mapSize", 0);
            data.addProperty("centerX", 0);
            data.addProperty("centerZ", 0);
            data.add("players", new JsonArray());

            class_3218 overworld = server.method_30002();
            if (overworld != null) {
                data.addProperty("time", overworld.method_8532());
                data.addProperty("raining", overworld.method_8419());
                data.addProperty("thundering", overworld.method_8546());
                data.addProperty("difficulty", overworld.method_8407().method_5460());
            }

            bridge.sendToPhone(MessageProtocol.buildMessage("world_state", data));
            return;
        }

        // Pick the player the phone is looking at, or default to first player
        class_3222 viewPlayer = players.get(0);
        // An unmatched name leaves viewPlayer as the first player but keeps focusPlayerName, so
        // the view switches back if that name reappears.
        if (focusPlayerName != null) {
            for (class_3222 p : players) {
                if (p.method_5477().getString().equals(focusPlayerName)) {
                    viewPlayer = p;
                    break;
                }
            }
        }

        // Find the world the viewed player is in
        class_3218 world = null;
        for (class_3218 w : server.method_3738()) {
            if (w.method_18456().contains(viewPlayer)) {
                world = w;
                break;
            }
        }
        // No message is sent this round; the counter has already been reset, so the next attempt
        // comes six calls later.
        if (world == null) return;

        JsonObject worldState = buildWorldState(viewPlayer, world, players);
        bridge.sendToPhone(MessageProtocol.buildMessage("world_state", worldState));
    }

    private JsonObject buildWorldState(class_3222 viewPlayer, class_3218 world, List<class_3222> allPlayers) {
        JsonObject data = new JsonObject();

        // Map colors, row by row (z outer, x inner)
        int size = MAP_RADIUS * 2 + 1;
        JsonArray mapColors = new JsonArray();

        class_2338 center = viewPlayer.method_24515();
        boolean isNether = world.method_27983() == class_1937.field_25180;
        int playerY = center.method_10264();
        for (int z = -MAP_RADIUS; z <= MAP_RADIUS; z++) {
            for (int x = -MAP_RADIUS; x <= MAP_RADIUS; x++) {
                int worldX = center.method_10263() + x;
                int worldZ = center.method_10260() + z;
                int worldY;
                // In field_25180 below Y 127, the scan starts 10 blocks above the player and steps
                // down past air and field_9987 blocks to the first other block. Example: at
                // playerY 64 it starts at 74. It stops at Y 0 if nothing else is found.
                if (isNether && playerY < 127) {
                    worldY = playerY + 10;
                    while (worldY > 0) {
                        class_2680 below = world.method_8320(new class_2338(worldX, worldY, worldZ));
                        if (below.method_26215() || below.method_27852(class_2246.field_9987)) {
                            worldY--;
                        } else {
                            break;
                        }
                    }
                } else {
                    // The -1 samples the block just below the returned height.
                    worldY = world.method_8624(class_2902.class_2903.field_13202, worldX, worldZ) - 1;
                }
                class_2338 pos = new class_2338(worldX, worldY, worldZ);
                class_2680 state = world.method_8320(pos);
                class_3620 mapColor = state.method_26205(world, pos);
                // Row-major order: the column at offset (x, z) is at index (z+32)*65 + (x+32). The
                // player's own column is at 32*65+32 = 2112. A null colour becomes 0.
                mapColors.add(mapColor != null ? mapColor.field_16011 : 0);
            }
        }
        data.add("map", mapColors);
        data.addProperty("mapSize", size);
        data.addProperty("centerX", center.method_10263());
        data.addProperty("centerZ", center.method_10260());

        JsonArray playerArray = new JsonArray();
        // Includes players in every world, with their raw coordinates, not only those in the
        // viewed player's world.
        for (class_3222 p : allPlayers) {
            JsonObject pObj = new JsonObject();
            pObj.addProperty("name", p.method_5477().getString());
            pObj.addProperty("x", p.method_23317());
            pObj.addProperty("y", p.method_23318());
            pObj.addProperty("z", p.method_23321());
            pObj.addProperty("yaw", p.method_36454());
            pObj.addProperty("health", p.method_6032());
            pObj.addProperty("maxHealth", p.method_6063());
            pObj.addProperty("food", p.method_7344().method_7586());
            pObj.addProperty("xp", p.field_7520);
            playerArray.add(pObj);
        }
        data.add("players", playerArray);

        // Taken from the viewed player's world, not from the overworld as in the empty case.
        data.addProperty("time", world.method_8532());
        data.addProperty("raining", world.method_8419());
        data.addProperty("thundering", world.method_8546());
        data.addProperty("difficulty", world.method_8407().method_5460());

        return data;
    }
}
