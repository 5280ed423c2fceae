/*
 * Reads the world_state messages the phone receives and checks their spacing in time, the map
 * grid, the player list, weather and difficulty, then switches the centre with view_player,
 * including a name that is not online.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Job 20: the minimap sent to the phone every 6 ticks, centred on the viewed player. */
class WorldViewTest extends PairedPhoneTest {

    /** The next world_state built from now on (its time is the world's time of day when built). */
    private JsonObject nextState() throws InterruptedException {
        // Notes the time before ticking and skips states already queued on the phone, so the one
        // returned was built at or after that time.
        long now = game.world().method_8532();
        game.tick(6);
        while (true) {
            JsonObject data = phone.await("world_state").getAsJsonObject("data");
            if (data.get("time").getAsLong() >= now) return data;
        }
    }

    @Test
    void worldStateEverySixTicksAroundViewedPlayer() throws Exception {
        JsonObject first = nextState();
        JsonObject state = nextState();
        // Two fresh states in a row must be exactly 6 ticks apart.
        assertEquals(6, state.get("time").getAsLong() - first.get("time").getAsLong());
        JsonArray map = state.getAsJsonArray("map");
        assertEquals(65, state.get("mapSize").getAsInt());
        // 65 times 65 gives 4225 cells, stored row by row.
        assertEquals(4225, map.size());
        assertEquals(0, state.get("centerX").getAsInt(), "Steve, the first player, by default");
        // With the centre at row and column 32, 32 * 65 + 32 = 2112 is the cell under Steve at 0,
        // 0, and 34 * 65 + 34 = 2244 is two blocks further on each axis.
        assertEquals(1, map.get(32 * 65 + 32).getAsInt(), "grass under Steve at 0, 0");
        assertEquals(2, map.get(34 * 65 + 34).getAsInt(), "the glass block at 2, 4, 2");
        JsonArray players = state.getAsJsonArray("players");
        assertEquals("Steve", players.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Alex", players.get(1).getAsJsonObject().get("name").getAsString());
        assertFalse(state.get("raining").getAsBoolean() || state.get("thundering").getAsBoolean());
        assertEquals("normal", state.get("difficulty").getAsString());

        // Alex is moved to x 20.5 before the view switch, so the new centre x is expected to be
        // 20.
        alex().method_5808(20.5, 4, 0.5, 0f, 0f);
        send("view_player", "{\"player\": \"Alex\"}");
        sync();
        state = nextState();
        assertEquals(20, state.get("centerX").getAsInt());
        assertEquals(20.5, state.getAsJsonArray("players").get(1).getAsJsonObject().get("x").getAsDouble());

        // An unknown name must put the centre back on Steve, at x 0.
        send("view_player", "{\"player\": \"Nobody\"}");
        sync();
        assertEquals(0, nextState().get("centerX").getAsInt(), "a name not online falls back to the first player");
    }
}
