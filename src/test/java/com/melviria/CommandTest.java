/*
 * Covers the /melviria commands typed at the terminal of a one-player game: status and pairing
 * state, disconnect, and the config command with reload against the file on disk. It also checks
 * that a source below level 2 is refused every subcommand. The config test puts the file back and
 * reloads at the end, so later tests in the shared game start from the saved settings.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_2168;

/** Job 9: the operator commands. */
class CommandTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game("", "Steve");
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    private static void assertShows(String text, String command) {
        // Only the output printed for this command is checked, and it is used as the failure
        // message.
        String shown = game.type(command);
        assertTrue(shown.contains(text), shown);
    }

    @Test
    void statusPairAndDisconnectFollowThePhone() throws Exception {
        assertShows("WebSocket: Running (port " + game.port + ")", "/melviria status");
        assertShows("Phone: Not connected", "/melviria status");
        // With no phone paired, disconnect only reports that.
        assertShows("No phone is currently paired", "/melviria disconnect");
        Game.Phone phone = game.pairedPhone("command-phone");
        assertShows("Phone: Connected", "/melviria status");
        assertShows("A phone is already paired", "/melviria pair");
        phone.send("proximity", "{\"blocked\": true}");
        // The proximity message gives a live effect, so the disconnect below has something to end.
        game.tickUntil(() -> game.player("Steve").isInvisible());
        assertShows("Phone disconnected", "/melviria disconnect");
        assertEquals("Disconnected by server operator", phone.notification());
        game.tickUntil(() -> phone.closed);
        // Two more ticks after the socket closes let the server remove the phone's effects.
        game.tick(2);
        assertFalse(game.player("Steve").isInvisible(), "the phone's effects end with it");
    }

    @Test
    void configSavesAToggleAndReloadRereadsTheFile() throws Exception {
        Path file = game.runDir.resolve("config/melviria.json");
        assertShows("Flashlight: ON", "/melviria status");
        assertShows("Flashlight disabled", "/melviria config Flashlight false");
        // The toggle is written to melviria.json at once, in the form "flashlightEnabled": false.
        assertTrue(Files.readString(file).contains("\"flashlightEnabled\": false"));
        assertShows("Flashlight: OFF", "/melviria status");
        // An unknown feature name is refused with the list of valid names.
        assertShows("Unknown feature: lava. Options: gravity, gravity_players, gravity_entities, skybox,",
                "/melviria config lava true");
        // The file is edited directly, so only reload can bring the change in.
        Files.writeString(file, Files.readString(file).replace("\"flashlightEnabled\": false", "\"flashlightEnabled\": true"));
        assertShows("MelviRia config reloaded", "/melviria reload");
        assertShows("Flashlight: ON", "/melviria status");
        // A file that is not valid JSON gives the defaults.
        String saved = Files.readString(file);
        // A doubled comma makes the file invalid, so the reload falls back to the default
        // Flashlight ON.
        Files.writeString(file, saved.replace("\"flashlightEnabled\": true", "\"flashlightEnabled\": false,,"));
        assertShows("MelviRia config reloaded", "/melviria reload");
        assertShows("Flashlight: ON", "/melviria status");
        // The saved file is put back and reloaded so later tests see the settings it holds.
        Files.writeString(file, saved);
        game.type("/melviria reload");
    }

    @Test
    void sourceBelowLevelTwoCannotRunAny() {
        // A command source at level 1 for Steve, one below the required level 2.
        class_2168 source = new class_2168(game.server(), game.player("Steve"), 1);
        for (String command : List.of("status", "reload", "pair", "disconnect", "config shake false")) {
            int from = game.output().length();
            // Each subcommand returns 0 and prints the unknown-command message, so the commands
            // stay hidden from this source.
            assertEquals(0, game.server().runCommand(source, "melviria " + command));
            assertTrue(game.output().substring(from).contains("Unknown or incomplete command"), command);
        }
    }
}
