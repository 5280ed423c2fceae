/*
 * Pairs a phone, drives every synced client state and the voice source into a non-rest state, then
 * checks that one call to game.client.disconnect() frees the OpenAL source and returns each
 * ClientSyncState getter to its rest value.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

import com.melviria.client.ClientSyncState;
import com.melviria.client.VoicePlayer;

/** Leaving the server stops and frees the voice source and clears every synced client state (JOBS.md 29). */
class ClientDisconnectTest {

    @Test
    void leavingTheServerFreesTheVoiceSourceAndClearsClientState() throws Exception {
        try (Game game = new Game("", "Steve")) {
            Game.Phone phone = game.pairedPhone("client-disconnect-phone");
            phone.send("orientation", "{\"gx\": 6, \"gy\": -6, \"gz\": 4.5}");
            phone.send("shake_event", "{\"intensity\": 8}");
            phone.send("flashlight_state", "{\"on\": true}");
            phone.send("proximity", "{\"blocked\": true}");
            phone.send("battery_level", "{\"level\": 10}");
            phone.send("dnd_state", "{\"enabled\": true}");
            phone.send("power_save_state", "{\"enabled\": true}");
            // 3200 zero bytes, Base64-encoded, sent five times; the wait below only needs the
            // voice source to reach AL_PLAYING.
            String audio = Base64.getEncoder().encodeToString(new byte[3200]);
            for (int i = 0; i < 5; i++) phone.send("voice_data", "{\"audio\": \"" + audio + "\"}");
            // Waits until every value that the disconnect must reset has moved off its rest value,
            // so each assertion afterwards shows a real change.
            game.tickUntil(() -> ClientSyncState.getGravityX() != 0 && ClientSyncState.isShaking()
                    && ClientSyncState.isFlashlightOn() && ClientSyncState.isProximityBlocked()
                    && ClientSyncState.getBatteryLevel() == 10 && ClientSyncState.isDndEnabled()
                    && ClientSyncState.isPowerSaveEnabled() && AL10.alGetSourcei(voiceSource(), AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING);
            // The id is read before disconnecting so that alIsSource checks the same source that
            // was playing.
            int source = voiceSource();

            game.client.disconnect();

            assertFalse(AL10.alIsSource(source), "voice source freed");
            assertEquals(0f, ClientSyncState.getGravityX());
            assertFalse(ClientSyncState.isShaking());
            assertFalse(ClientSyncState.isFlashlightOn());
            assertFalse(ClientSyncState.isProximityBlocked());
            // Rest values: battery 100 and weather 0. Weather was never sent, and is checked to
            // still be 0 after the reset.
            assertEquals(100, ClientSyncState.getBatteryLevel());
            assertEquals(0, ClientSyncState.getWeatherType());
            assertFalse(ClientSyncState.isDndEnabled());
            assertFalse(ClientSyncState.isPowerSaveEnabled());
        }
    }

    /** VoicePlayer's OpenAL source id. */
    private static int voiceSource() {
        // alSource is a private static field, so getInt(null) reads it without an instance. Any
        // reflection failure becomes an AssertionError, which fails the test.
        try {
            var field = VoicePlayer.class.getDeclaredField("alSource");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
