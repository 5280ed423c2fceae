/*
 * Holds the mod's server settings as one shared instance. Other code reads and sets its public
 * fields directly, and Gson maps them to melviria.json using each field name as the JSON key.
 * get() creates a default instance on first use, load() replaces it from the file or with
 * defaults, and save() writes the current instance back. Field initializers supply the defaults,
 * so keys missing from the file keep their default values after parsing.
 */
package com.melviria.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melviria.MelviRia;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server-side configuration for MelviRia.
 * Loaded from melviria.json in the given config directory.
 */
public class MelviRiaConfig {

    /**
     * Pretty printing keeps the written file readable for hand editing, and the same Gson instance
     * handles both reading and writing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by get, load and save, and null until get or load sets it.
     */
    private static MelviRiaConfig INSTANCE;

    // --- Connection ---
    public int websocketPort = 25566;
    public boolean webPanelEnabled = true;

    // --- Feature Toggles ---
    public boolean gravityEnabled = true;
    /**
     * The status subcommand lists each toggle below, and the config subcommand sets it under a
     * shorter key; for example, batteryWeatherEnabled is "battery". Renaming a field changes its
     * JSON key, so a value saved under the old key stops being read.
     */
    public boolean gravityPlayersEnabled = true;
    public boolean gravityEntitiesEnabled = true;
    public boolean skyboxEnabled = true;
    public boolean darknessEnabled = true;
    public boolean flashlightEnabled = true;
    public boolean shakeEnabled = true;
    public boolean batteryWeatherEnabled = true;
    public boolean ambientLightTimeEnabled = true;
    public boolean proximityStealthEnabled = true;

    // --- Gravity ---
    public double gravitySensitivity = 1.0;
    public double gravityMaxStrength = 0.25;
    public double gravityDeadZone = 0.05;
    public double tiltSensitivity = 0.3;
    public double altitudeBobbingStrength = 0.15;

    // --- Darkness ---
    public int darknessFadeTicks = 40;

    // --- Shake ---
    public double shakeThreshold = 1.5;
    public int shakeDecayTicks = 30; // 1.5 seconds
    public boolean shakeBreaksBlocks = false;
    public int shakeBreakRadius = 3;

    // --- Battery Weather ---
    public int batteryDuskThreshold = 20;
    public int batteryStormThreshold = 5;

    // --- Ambient Light ---
    public double ambientLightSmoothing = 0.05;

    // --- Performance ---
    public int skyboxUpdateIntervalMs = 42; // ~24fps
    /**
     * Shown to the player in the pairing message.
     */
    public int pairCodeExpirySeconds = 60;
    public int maxMessagesPerSecond = 500;

    /**
     * Returns defaults if called before load and the latest loaded instance afterwards. A caller
     * holding an older reference does not see a later load.
     */
    public static MelviRiaConfig get() {
        if (INSTANCE == null) {
            INSTANCE = new MelviRiaConfig();
        }
        return INSTANCE;
    }

    public static void load(Path configDir) {
        Path configFile = configDir.resolve("melviria.json");
        if (Files.exists(configFile)) {
            try {
                String json = Files.readString(configFile);
                // Gson builds the object through the no-argument constructor, so fields absent
                // from an older file keep their initializer values, and the save below adds them
                // to the file.
                INSTANCE = GSON.fromJson(json, MelviRiaConfig.class);
                MelviRia.LOGGER.info("Loaded MelviRia config");
                // Write back so the file lists every field
                save(configDir);
            } catch (IOException | JsonParseException e) {
                // On a read or parse error the defaults exist only in memory. save is not called
                // here, so the broken file is left as it was.
                MelviRia.LOGGER.error("Failed to load config, using defaults", e);
                INSTANCE = new MelviRiaConfig();
            }
        } else {
            // A missing file is created from the defaults rather than left absent.
            INSTANCE = new MelviRiaConfig();
            save(configDir);
        }
    }

    public static void save(Path configDir) {
        Path configFile = configDir.resolve("melviria.json");
        try {
            Files.createDirectories(configDir);
            // Serializes whatever get() returns and creates a default instance if none exists yet.
            // The directories are created first so that writing works on a fresh server.
            Files.writeString(configFile, GSON.toJson(get()));
        } catch (IOException e) {
            MelviRia.LOGGER.error("Failed to save config", e);
        }
    }
}
