/*
 * Checks that a screen_state off message gives every player the class_1294.field_38092 effect, and
 * that the client raises its darkness level over the configured 10 ticks. A repeated off message
 * must not renew the effect, and an on message must remove it and fade back to 0. With darkness
 * disabled, nothing changes.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.melviria.client.ClientSyncState;

import net.minecraft.class_1293;
import net.minecraft.class_1294;

/** Job 14 (issue 4): screen off gives every player Darkness, and the client fades its darkness level in. */
class DarknessTest extends PairedPhoneTest {

    @Override
    String extraConfig() {
        // A 10-tick fade lets the test count frames: after 9 ticks the level is still below 1, and
        // after 10 it is exactly 1.
        return "\"darknessFadeTicks\": 10";
    }

    private int darknessTicksLeft() {
        // Returns the remaining duration of Steve's class_1294.field_38092 effect, or 0 if he has
        // none.
        return steve().getEffects().stream().filter(e -> e.getEffect() == class_1294.field_38092)
                .mapToInt(class_1293::getDuration).findFirst().orElse(0);
    }

    @Test
    void screenOffDarkensEveryPlayer() {
        send("screen_state", "{\"on\": false}");
        // The tick that applies the effect also renders the first frame of the fade.
        game.tickUntil(() -> all(class_1294.field_38092));
        // Together with the frame rendered by the applying tick, this makes 9 of the 10 fade
        // steps.
        game.tick(8);
        assertTrue(ClientSyncState.getDarknessLevel() < 1, "9 of 10 lightmap updates");
        game.tick(1);
        assertEquals(1f, ClientSyncState.getDarknessLevel());

        int left = darknessTicksLeft();
        send("screen_state", "{\"on\": false}");
        sync();
        // If the effect had been renewed, the remaining duration would have risen back to at least
        // its earlier value.
        assertTrue(darknessTicksLeft() < left, "a repeated state does not renew the effect");

        send("screen_state", "{\"on\": true}");
        game.tickUntil(() -> none(class_1294.field_38092));
        // Nine ticks plus the tick that removed the effect give the 10 steps needed to fade to 0.
        game.tick(9);
        assertEquals(0f, ClientSyncState.getDarknessLevel());
    }

    @Test
    void disabledDarknessChangesNothing() {
        game.type("/melviria config darkness false");
        try {
            send("screen_state", "{\"on\": false}");
            sync();
            game.tick(10);
            assertTrue(none(class_1294.field_38092));
            assertEquals(0f, ClientSyncState.getDarknessLevel());
        } finally {
            // Runs even if an assertion fails, so later tests keep darkness on.
            game.type("/melviria config darkness true");
        }
    }
}
