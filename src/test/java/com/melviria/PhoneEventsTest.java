/*
 * Tests the phone event messages that spawn mobs, switch phone modes, flash the client's screen or
 * stop the sensors, through the paired phone and two players of PairedPhoneTest. Each test checks
 * the server world, the chat lines kept per player in messages, or the client's ClientSyncState.
 * notificationMobs finds the spawned mobs by type and tag, and told needs a matching line for both
 * players.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import com.melviria.client.ClientSyncState;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1614;
import net.minecraft.class_3222;

/** Jobs 23 and 25-28: notification mobs, do-not-disturb, screenshot flash, power saving, sensors stopped. */
class PhoneEventsTest extends PairedPhoneTest {

    /**
     * Scans all world entities on each call and keeps those of the class_1614 type that carry the
     * MelviRiaNotif tag, so other mobs are not counted.
     */
    private List<class_1297> notificationMobs() {
        return StreamSupport.stream(game.world().method_27909().spliterator(), false)
                .filter(e -> e instanceof class_1614 && e.method_5752().contains("MelviRiaNotif")).toList();
    }

    /** True when every player was sent a line containing the text. */
    private boolean told(String text) {
        return players().stream().allMatch(p -> p.messages.stream().anyMatch(m -> m.contains(text)));
    }

    @Test
    void notificationSpawnsGlowingSilverfishForThreeSeconds() {
        // Forty ticks first, so a wave from an earlier test cannot block this one under the
        // one-wave-per-40-ticks rule.
        game.tick(40);
        send("notification_event", "{}");
        // Two mobs are expected with two players online.
        game.tickUntil(() -> notificationMobs().size() == 2);
        long spawned = game.world().method_8510();
        for (class_1297 mob : notificationMobs()) {
            assertTrue(mob.isGlowing());
            assertTrue(mob.method_5477().getString().contains("Notification"));
            // Distance is measured on the ground plane from 0.5, 0.5, where reset put both
            // players.
            double dist = Math.hypot(mob.method_23317() - 0.5, mob.method_23321() - 0.5);
            assertTrue(dist >= 2 && dist <= 4, "2-4 blocks from the players: " + dist);
        }
        send("notification_event", "{}");
        sync();
        assertEquals(2, notificationMobs().size(), "one wave per 40 ticks");
        // Ticks up to 59 ticks after the spawn tick: spawned at 1000 and now at 1005 gives 54 more
        // ticks; the mobs must still be there, and one tick later they must be gone.
        game.tick((int) (spawned + 59 - game.world().method_8510()));
        assertEquals(2, notificationMobs().size());
        game.tick(1);
        assertEquals(0, notificationMobs().size(), "removed after 60 ticks");
    }

    @Test
    void dndTellsClientsAndChat() {
        send("dnd_state", "{\"enabled\": true}");
        game.tickUntil(ClientSyncState::isDndEnabled);
        assertTrue(told("Do Not Disturb is ON"));
        int lines = steve().messages.size();
        // The same state again, followed by sync so any reply would already have arrived; Steve's
        // line count must not change.
        send("dnd_state", "{\"enabled\": true}");
        sync();
        assertEquals(lines, steve().messages.size(), "a repeated state sends nothing");
    }

    @Test
    void screenshotFlashesClient() {
        send("screenshot_taken", "{}");
        game.tickUntil(ClientSyncState::isFlashing);
    }

    @Test
    void powerSaveTellsClientsAndChat() {
        send("power_save_state", "{\"enabled\": true}");
        game.tickUntil(ClientSyncState::isPowerSaveEnabled);
        assertTrue(told("Power Saving Mode — performance reduced"));
    }

    @Test
    void sensorsStoppedResetsEverything() {
        // Six state messages and one sync; the sync reply only comes after all six are handled, so
        // every effect can be checked at once.
        send("flashlight_state", "{\"on\": true}");
        send("proximity", "{\"blocked\": true}");
        send("screen_state", "{\"on\": false}");
        send("charging_state", "{\"charging\": true}");
        send("dnd_state", "{\"enabled\": true}");
        send("power_save_state", "{\"enabled\": true}");
        sync();
        class_1294[] effects = {class_1294.field_5925, class_1294.field_5905, class_1294.field_38092, class_1294.field_5924};
        for (class_1294 effect : effects) assertTrue(all(effect), effect + " applied");

        send("sensors_stopped", "{}");
        // Waits on the client's DND and power save flags; the server-side effects and invisibility
        // are checked after.
        game.tickUntil(() -> !ClientSyncState.isDndEnabled() && !ClientSyncState.isPowerSaveEnabled());
        for (class_1294 effect : effects) assertTrue(none(effect), effect + " removed");
        assertFalse(players().stream().anyMatch(class_3222::isInvisible));
        assertFalse(ClientSyncState.isFlashlightOn() || ClientSyncState.isProximityBlocked());
        assertTrue(told("Do Not Disturb is OFF") && told("Power Saving Mode OFF"));
    }
}
