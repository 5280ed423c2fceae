/*
 * One game with Steve and a client named with a vanilla: prefix, which the server turns away with
 * the mod-required message. The other tests make the local client join again under a new name,
 * Carl or Alex, and check the synced state it then receives. Without a pairing, the flags set
 * beforehand are reset to neutral. With a live pairing, the flashlight stays on.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melviria.client.ClientSyncState;

import net.minecraft.class_1294;

/** Job 10: players joining. The local client joins again under a new name to see what it receives. */
class JoinTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game("", "Steve", "vanilla:Bob");
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    @Test
    void clientWithoutTheModIsDisconnected() {
        assertNull(game.player("Bob"));
        assertTrue(game.output().contains("Bob was disconnected: This server requires the MelviRia mod."));
    }

    @Test
    void joiningWithoutPhoneGetsNeutralState() {
        // Non-neutral values are set by hand, so the join's reset shows up as a change.
        ClientSyncState.setFlashlight(true);
        ClientSyncState.setProximity(true);
        ClientSyncState.setBattery(3, 2);
        // Carl joins on the same local client, and the tick afterwards delivers the state the
        // server sends.
        game.server().join("Carl", game.client, true);
        game.tick(1);
        assertFalse(ClientSyncState.isFlashlightOn());
        assertFalse(ClientSyncState.isProximityBlocked());
        assertEquals(100, ClientSyncState.getBatteryLevel());
        assertEquals(0, ClientSyncState.getWeatherType());
    }

    @Test
    void joiningWhilePairedKeepsLiveEffects() throws Exception {
        Game.Phone phone = game.pairedPhone("join-phone");
        phone.send("flashlight_state", "{\"on\": true}");
        game.tickUntil(ClientSyncState::isFlashlightOn);
        game.server().join("Alex", game.client, true);
        game.tick(1);
        assertTrue(ClientSyncState.isFlashlightOn());
        // Steve, the phone's player, also keeps the class_1294.field_5925 effect while someone
        // else joins.
        assertTrue(game.player("Steve").method_6059(class_1294.field_5925));
        // Closing the phone and waiting for the flashlight to go off leaves no pairing for the
        // other tests in this shared game.
        phone.close();
        game.tickUntil(() -> !ClientSyncState.isFlashlightOn());
    }
}
