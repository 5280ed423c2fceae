/*
 * Tests pairing against one game started once for the whole class, with only Steve online, through
 * Game.Phone clients that connect to the server's WebSocket on game.port. The config caps the
 * message rate at three a second, so a few raw messages in a row are enough to reach the limiter.
 * Tests share the server's pairing state, so those that pair a device close that phone before
 * returning. Several tests read the active code with game.pairCode() and then check which
 * rejection ends it.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1294;

/** Jobs 6-8: pairing, takeover and the guards, over the real WebSocket. */
class PairingTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // The low maxMessagesPerSecond is what lets unpairedMalformedAndFloodingMessagesAreRefused
        // reach the limiter with only four messages.
        game = new Game("\"maxMessagesPerSecond\": 3", "Steve");
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    private static boolean nightVision() {
        return game.player("Steve").method_6059(class_1294.field_5925);
    }

    /**
     * Waiting on the closed flag, not only calling close(), means the caller continues only once
     * the connection is fully shut, so a following pairing does not race the old one.
     */
    private static void closeAndWait(Game.Phone phone) {
        phone.close();
        game.tickUntil(() -> phone.closed);
    }

    /** Sends a pair_request and returns the reason it was rejected with. */
    private static String rejected(Game.Phone phone, String code, String deviceId) throws InterruptedException {
        // The JSON is built by concatenation, so code and deviceId must not contain quotes or
        // backslashes; the call blocks in await until a pair_rejected message arrives on this
        // phone.
        phone.send("pair_request", "{\"code\": \"" + code + "\", \"deviceId\": \"" + deviceId + "\"}");
        return phone.await("pair_rejected").getAsJsonObject("data").get("reason").getAsString();
    }

    @Test
    void codePairsAndTheDeviceThenPairsWithoutCode() throws Exception {
        // pairedPhone pairs with the code, which records the device; once that phone is closed, a
        // fresh connection that sends the same deviceId with no code field at all must be
        // accepted.
        closeAndWait(game.pairedPhone("pair-trusted"));
        Game.Phone again = new Game.Phone(game.port);
        again.send("pair_request", "{\"deviceId\": \"pair-trusted\"}");
        again.await("pair_accepted");
        closeAndWait(again);
    }

    @Test
    void wrongExpiredOrMissingCodeIsRejected() throws Exception {
        String code = game.pairCode();
        // Adding one and wrapping at a million keeps six digits and always differs from the real
        // code: 000123 becomes 000124, and 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
        assertEquals("Invalid pairing code", rejected(new Game.Phone(game.port), wrong, "pair-wrong"));
        // The wrong guess ended the code.
        assertTrue(rejected(new Game.Phone(game.port), code, "pair-right").startsWith("No active pairing code"));
        Path file = game.runDir.resolve("config/melviria.json");
        String saved = Files.readString(file);
        // Setting the expiry to zero and reloading makes the next issued code already out of date;
        // the replace only works while the saved file holds this exact text with 60.
        Files.writeString(file, saved.replace("\"pairCodeExpirySeconds\": 60", "\"pairCodeExpirySeconds\": 0"));
        game.type("/melviria reload");
        String expired = game.pairCode();
        // The original file is written back and reloaded right after the code is issued, so later
        // tests get the normal expiry; Game.sleep then lets time pass before the late phone tries
        // the code.
        Files.writeString(file, saved);
        game.type("/melviria reload");
        Game.sleep(5);
        Game.Phone late = new Game.Phone(game.port);
        assertTrue(rejected(late, expired, "pair-late").startsWith("No active pairing code"));
        // The expired code was dropped, so now there is no code at all.
        assertTrue(rejected(late, expired, "pair-late").startsWith("No active pairing code"));
    }

    @Test
    void trustedDeviceTakesOverAndTheOldPhoneIsReset() throws Exception {
        closeAndWait(game.pairedPhone("take-new"));
        closeAndWait(game.pairedPhone("take-old"));
        // A trusted device pairs without using the code, which stays active.
        String code = game.pairCode();
        Game.Phone old = new Game.Phone(game.port);
        old.send("pair_request", "{\"deviceId\": \"take-old\"}");
        old.await("pair_accepted");
        // The flashlight message gives Steve the effect that nightVision checks, so the takeover
        // later can be seen taking it away.
        old.send("flashlight_state", "{\"on\": true}");
        game.tickUntil(PairingTest::nightVision);
        Game.Phone stranger = new Game.Phone(game.port);
        // An untrusted device with an empty code is refused because a device is already connected,
        // not because of the code.
        assertEquals("Another device is already paired", rejected(stranger, "", "take-stranger"));
        // That refusal ended the code.
        assertEquals("Another device is already paired", rejected(new Game.Phone(game.port), code, "take-code"));
        // This connection never got a takeover_prompt, so its confirm is answered with a
        // notification instead of a pairing.
        stranger.send("takeover_confirm", "{}");
        assertEquals("No pending takeover for this connection", stranger.notification());
        Game.Phone newer = new Game.Phone(game.port);
        newer.send("pair_request", "{\"deviceId\": \"take-new\"}");
        // A trusted device arriving while another is connected is prompted rather than refused,
        // and only its takeover_confirm completes the pairing.
        newer.await("takeover_prompt");
        newer.send("takeover_confirm", "{}");
        newer.await("pair_accepted");
        assertEquals("Another device has taken over control", old.notification());
        // Both conditions are waited on together: the server closes the old connection and the
        // effect that phone caused is removed.
        game.tickUntil(() -> old.closed && !nightVision());
        assertTrue(game.type("/melviria status").contains("Phone: Connected"));
        closeAndWait(newer);
    }

    @Test
    void unpairedMalformedAndFloodingMessagesAreRefused() throws Exception {
        Game.Phone phone = new Game.Phone(game.port);
        phone.send("flashlight_state", "{\"on\": true}");
        assertTrue(phone.notification().startsWith("Not paired"));
        phone.sendRaw("{oops");
        assertEquals("Invalid message format", phone.notification());
        // With the limit at three, messages one to three each get their own notice (Not paired,
        // then Invalid message format twice, the last discarded) and the fourth is answered with
        // Rate limited.
        phone.sendRaw("{oops");
        phone.sendRaw("{oops");
        phone.notification();
        assertTrue(phone.notification().startsWith("Rate limited"));
        // Two ticks give the server a chance to apply the flashlight message had it been accepted,
        // so the check shows it was not.
        game.tick(2);
        assertFalse(nightVision());
    }

    @Test
    void closingThePairedPhoneResetsEffects() throws Exception {
        // Here the phone is closed without any sensors_stopped message, and the effect must still
        // disappear.
        Game.Phone phone = game.pairedPhone("guard-phone");
        phone.send("flashlight_state", "{\"on\": true}");
        game.tickUntil(PairingTest::nightVision);
        phone.close();
        game.tickUntil(() -> !nightVision());
    }
}
