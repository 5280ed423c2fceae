/*
 * Drives each phone sensor message through the paired phone of PairedPhoneTest and checks both the
 * server world (effects, entity motion, weather, time of day, blocks) and the values the local
 * client stored in ClientSyncState. Every test starts from the base class reset, so effects are
 * cleared and Steve and Alex stand still at 0.5, 4, 0.5. The pig and the glass block at 2, 4, 2
 * are expected in the starting world, and pig() puts the pig back at 4.5, 4, 0.5. Tests wait with
 * tickUntil or sync rather than a fixed tick count, because a sent message takes effect only some
 * ticks later.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.melviria.client.ClientSyncState;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Jobs 11-13, 15-19, 22 and 24: phone messages, their effect on the server and their payload on the client. */
class PhoneEffectsTest extends PairedPhoneTest {

    @Override
    String extraConfig() {
        // Turns on block breaking by shakes so shakeShovesPlayersAndBreaksGlassWhenStrong can see
        // the glass go.
        return "\"shakeBreaksBlocks\": true";
    }

    /** The pig that the start spawns at 4.5, 4, 0.5, put back there standing still. */
    private class_1297 pig() {
        // Takes the first entity of the pig type and fails if there is none; resetting its
        // position and velocity keeps pushes from earlier tests out of the next checks.
        for (class_1297 e : game.world().method_27909()) {
            if (e.getType() == class_1299.field_6093) {
                e.method_5808(4.5, 4, 0.5, 0f, 0f);
                e.method_18800(0, 0, 0);
                return e;
            }
        }
        throw new AssertionError("no pig");
    }

    @Test
    void orientationPushesEntitiesAndSendsGravityToPlayers() {
        class_1297 pig = pig();
        // With gravity along +x the pig must gain positive x velocity and the client must store a
        // positive gravity x; both are waited for together because they arrive by different
        // routes.
        send("orientation", "{\"gx\": 9.8, \"gy\": 0, \"gz\": 0}");
        game.tickUntil(() -> pig.velocity.x > 0.01 && ClientSyncState.getGravityX() > 0.01);
        assertTrue(pig.field_6037);
        assertEquals(0, alex().velocity.x, "players are moved by their client, not the server");
        // The tilt roll is waited for on its own, since the test expects it to reach below -10
        // only after the gravity value has arrived.
        game.tickUntil(() -> ClientSyncState.getTiltRoll() < -10);
        // The test expects gravity along -z from the phone to give the client a positive gravity
        // y.
        send("orientation", "{\"gx\": 0, \"gy\": 0, \"gz\": -9.8}");
        game.tickUntil(() -> ClientSyncState.getGravityY() > 0.01);
    }

    @Test
    void altitudeAddsFadingBob() {
        class_1297 pig = pig();
        // Gravity straight along +z comes first, so the pig gets no sideways push and only the
        // altitude change moves it.
        send("orientation", "{\"gx\": 0, \"gy\": 0, \"gz\": 9.8}");
        send("altitude", "{\"altitude\": 120, \"delta\": 0.1}");
        // The pig must first rise above 4, and 20 further ticks then give the bob time to die out.
        game.tickUntil(() -> pig.method_23318() > 4);
        game.tick(20);
        // Four single ticks in a row at exactly 4 show the pig has settled, not just passing 4 on
        // the way down.
        for (int i = 0; i < 4; i++) {
            game.tick(1);
            assertEquals(4, pig.method_23318(), "the bob has faded");
        }
    }

    private static String image(Color color) throws Exception {
        // A 4 by 4 RGB image, black except one pixel, so red and blue give different PNG bytes
        // that can be compared byte for byte with the client's copy.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    @Test
    void cameraFrameBecomesSkyboxAtMostEvery42Ms() throws Exception {
        String first = image(Color.RED);
        send("camera_frame", "{\"image\": \"" + first + "\"}");
        send("camera_frame", "{\"image\": \"" + image(Color.BLUE) + "\"}");
        Game.sleep(50); // both frames handled in the same server tick
        sync();
        // The client holds exactly the bytes of the red frame, so the blue one, sent too soon
        // after it, was dropped.
        assertArrayEquals(Base64.getDecoder().decode(first), ClientSyncState.getSkyboxImage());
        Game.sleep(50);
        // The sleep before this send puts it past the 42 ms gap, so it is refused for its content
        // alone and the red frame stays.
        send("camera_frame", "{\"image\": \"not base64!\"}");
        sync();
        assertArrayEquals(Base64.getDecoder().decode(first), ClientSyncState.getSkyboxImage());
    }

    @Test
    void flashlightGivesNightVision() {
        send("flashlight_state", "{\"on\": true}");
        game.tickUntil(() -> all(class_1294.field_5925) && ClientSyncState.isFlashlightOn());
        send("flashlight_state", "{\"on\": false}");
        game.tickUntil(() -> none(class_1294.field_5925) && !ClientSyncState.isFlashlightOn());
    }

    @Test
    void shakeShovesPlayersAndBreaksGlassWhenStrong() {
        class_2338 glass = new class_2338(2, 4, 2);
        // Intensity 1.0 is below the configured threshold; sync makes sure the message was handled
        // before the checks that nothing moved.
        send("shake_event", "{\"intensity\": 1.0, \"dirX\": 1}");
        sync();
        assertEquals(0.5, alex().method_23317(), "below shakeThreshold");
        assertEquals(0, ClientSyncState.getShakeIntensity());

        send("shake_event", "{\"intensity\": 3, \"dirX\": 1}");
        // Intensity 3 must push Alex along +x on the server and reach the client, yet leave the
        // glass in place.
        game.tickUntil(() -> alex().method_23317() > 0.5 && ClientSyncState.getShakeIntensity() > 0);
        assertEquals(class_2246.field_10033, game.world().method_8320(glass), "a mild shake breaks nothing");

        send("shake_event", "{\"intensity\": 12, \"dirX\": 1}");
        // Intensity 12 must replace the glass with field_10124.
        game.tickUntil(() -> game.world().method_8320(glass) == class_2246.field_10124);
    }

    /**
     * The level must differ from the last one sent or the wait would pass at once; 20, 5 and 21
     * all differ from the 60 and 61 that sync uses.
     */
    private void battery(int level, int weather, boolean raining, boolean thundering) {
        send("battery_level", "{\"level\": " + level + "}");
        game.tickUntil(() -> ClientSyncState.getBatteryLevel() == level);
        assertEquals(weather, ClientSyncState.getWeatherType());
        assertEquals(raining, game.world().method_8419());
        assertEquals(thundering, game.world().method_8546());
    }

    @Test
    void batteryLevelSetsWeatherByThresholds() {
        // Level 20 gives weather 1 with rain only, 5 gives weather 2 with rain and thunder, and
        // 21, just above 20, clears both.
        battery(20, 1, true, false);
        battery(5, 2, true, true);
        battery(21, 0, false, false);
    }

    @Test
    void ambientLightDriftsTimeOfDay() {
        // 12000 lies between the day (6000) and the night (18000) that the assertion messages
        // name, so the drift can be seen going either way.
        game.world().method_29199(12000);
        send("ambient_light", "{\"lux\": 0}");
        game.tickUntil(() -> ClientSyncState.getAmbientBrightness() < 0.9f);
        // t is read only after the client reports darkness, so the drift is running for all 10
        // counted ticks: 10 times (20 + 1) gives t + 210.
        long t = game.world().method_8532();
        game.tick(10);
        assertEquals(t + 10 * 21, game.world().method_8532(), "20 a tick toward night (18000), plus the day's own tick");

        float dark = ClientSyncState.getAmbientBrightness();
        send("ambient_light", "{\"lux\": 400}");
        // sync makes sure the 400 lux message was handled before t is read, so all 10 counted
        // ticks drift toward day.
        sync();
        t = game.world().method_8532();
        game.tick(10);
        // Toward day the drift of -20 outweighs the day's own +1, a net -19 a tick, so 10 ticks
        // give t - 190.
        assertEquals(t - 10 * 19, game.world().method_8532(), "back toward day (6000)");
        assertTrue(ClientSyncState.getAmbientBrightness() > dark);
    }

    @Test
    void proximityMakesPlayersInvisible() {
        // Both the effect and the server's invisibility flag are checked on both players, and
        // turning proximity off must clear both.
        send("proximity", "{\"blocked\": true}");
        game.tickUntil(() -> all(class_1294.field_5905) && ClientSyncState.isProximityBlocked());
        assertTrue(players().stream().allMatch(class_3222::isInvisible));
        send("proximity", "{\"blocked\": false}");
        game.tickUntil(() -> none(class_1294.field_5905) && !ClientSyncState.isProximityBlocked());
        assertFalse(players().stream().anyMatch(class_3222::isInvisible));
    }

    @Test
    void chargingKeepsRegeneration() {
        send("charging_state", "{\"charging\": true}");
        game.tickUntil(() -> all(class_1294.field_5924));
        // With charging still on, the effect removed by hand must come back within 40 ticks.
        steve().method_6016(class_1294.field_5924);
        game.tick(40);
        assertTrue(steve().method_6059(class_1294.field_5924), "re-added within 40 ticks");
        send("charging_state", "{\"charging\": false}");
        game.tickUntil(() -> none(class_1294.field_5924));
    }

    @Test
    void dragHoldsAndMovesPlayerUntilReleased() {
        // The particle count is taken before the drag so that a rise shows the drag spawned
        // particles.
        int particles = game.world().getParticles();
        send("player_drag", "{\"player\": \"Alex\", \"x\": 10.5, \"z\": 0.5}");
        game.tickUntil(() -> alex().method_6059(class_1294.field_5909));
        assertTrue(alex().method_6059(class_1294.field_5902) && alex().method_6059(class_1294.field_5907));
        // Grass at y 3, so the hover height is 3 + 1 + 2.5.
        game.tickUntil(() -> alex().method_23317() == 10.5 && Math.abs(alex().method_23318() - 6.5) < 0.05);
        // Only the named player is held and moved; Steve stays at his spawn x.
        assertTrue(game.world().getParticles() > particles);
        assertEquals(0.5, steve().method_23317());

        send("player_release", "{\"player\": \"Alex\"}");
        // The release is seen when Alex gets field_5906, after which none of the three effects the
        // drag gave may remain.
        game.tickUntil(() -> alex().method_6059(class_1294.field_5906));
        assertFalse(alex().method_6059(class_1294.field_5909) || alex().method_6059(class_1294.field_5902)
                || alex().method_6059(class_1294.field_5907));
        game.tick(3);
        // Three ticks after release Alex must be below 6.4, under the 6.5 hover height.
        assertTrue(alex().method_23318() < 6.4, "falls once released");
    }

    @Test
    void draggingAnotherOrLeavingReleasesTheHeldPlayer() {
        // Dragging Steve and then Alex checks that a new drag lets go of the player held before.
        send("player_drag", "{\"player\": \"Steve\", \"x\": 0.5, \"z\": 5.5}");
        game.tickUntil(() -> steve().method_6059(class_1294.field_5909));
        send("player_drag", "{\"player\": \"Alex\", \"x\": 10.5, \"z\": 0.5}");
        game.tickUntil(() -> alex().method_6059(class_1294.field_5909));
        assertFalse(steve().method_6059(class_1294.field_5909), "Steve is let go");
        // Alex leaves and joins again through /join, and the wait checks that leaving ended the
        // hold.
        game.server().disconnect(alex(), class_2561.method_43470("left"));
        game.tick(2);
        game.type("/join Alex");
        game.tickUntil(() -> !alex().method_6059(class_1294.field_5909));
        // Other tests wait for the slow falling that a release gives.
        players().forEach(p -> p.method_6016(class_1294.field_5906));
    }
}
