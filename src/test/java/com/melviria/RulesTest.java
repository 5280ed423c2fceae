/*
 * Unit checks, with no running game, of message parsing and its typed getters, of loading an empty
 * config file, and of the trusted device list, the file tests each using a fresh temporary
 * directory.
 */
package com.melviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.melviria.config.MelviRiaConfig;
import com.melviria.config.TrustedDevices;
import com.melviria.network.MessageProtocol;

/** The rules that pairing, the guards and the start rest on. */
class RulesTest {

    @Test
    void parseRefusesMalformedMessagesAndGettersFallBack() {
        // A syntax error, a JSON array, a message without a type and one whose data is not an
        // object all parse to null.
        for (String bad : List.of("{oops", "[1]", "{\"data\": {}}", "{\"type\": \"x\", \"data\": 5}")) {
            assertNull(MessageProtocol.parse(bad), bad);
        }
        MessageProtocol.PhoneMessage msg = MessageProtocol.parse(
                "{\"type\": \"battery_level\", \"data\": {\"level\": \"low\", \"on\": null, \"n\": 5}}");
        assertEquals("battery_level", msg.type());
        // Each getter falls back when the value has the wrong type, is JSON null or is missing,
        // while getString turns the number 5 into the text "5".
        assertEquals(100, msg.getInt("level", 100));
        assertTrue(msg.getBoolean("on", true));
        assertEquals(9.8, msg.getDouble("gy", 9.8));
        assertEquals("5", msg.getString("n", ""));
        // A message with no data object still parses, and its getters return the fallback.
        assertEquals(7, MessageProtocol.parse("{\"type\": \"x\"}").getInt("level", 7));
    }

    @Test
    void emptyConfigFileKeepsTheDefaults() throws Exception {
        Path dir = Files.createTempDirectory("melviria");
        Files.writeString(dir.resolve("melviria.json"), "");
        MelviRiaConfig.load(dir);
        assertEquals(25566, MelviRiaConfig.get().websocketPort);
        // The empty file is replaced by one holding the defaults, such as a message limit of 500.
        assertTrue(Files.readString(dir.resolve("melviria.json")).contains("\"maxMessagesPerSecond\": 500"));
    }

    @Test
    void emptyDeviceIdIsNeitherStoredNorTrusted() throws Exception {
        Path dir = Files.createTempDirectory("melviria");
        TrustedDevices.load(dir);
        // Adding an empty id must neither write the trusted device file nor make the id trusted.
        TrustedDevices.addDevice("");
        assertFalse(Files.exists(dir.resolve("melviria_trusted.json")));
        assertFalse(TrustedDevices.isTrusted(""));
    }
}
