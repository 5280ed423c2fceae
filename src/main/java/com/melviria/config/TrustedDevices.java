package com.melviria.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melviria.MelviRia;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * Persists trusted device IDs to melviria_trusted.json in the config directory.
 */
public class TrustedDevices {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type SET_TYPE = new TypeToken<HashSet<String>>() {}.getType();
    private static final String FILE_NAME = "melviria_trusted.json";

    /**
     * A HashSet, so adding the same ID twice stores it once, though the file is still rewritten.
     */
    private static Set<String> trustedIds = new HashSet<>();
    private static Path configDir;

    /** Load trusted device list from disk. */
    public static void load(Path dir) {
        // Records the directory first; save() is a no-op until this has run, so earlier changes
        // stay in memory only.
        configDir = dir;
        Path file = dir.resolve(FILE_NAME);
        // With no file, the set already in memory is kept as is.
        if (Files.exists(file)) {
            try {
                String json = Files.readString(file);
                Set<String> loaded = GSON.fromJson(json, SET_TYPE);
                // An empty file parses to null, in which case the current set is kept.
                if (loaded != null) trustedIds = loaded;
                MelviRia.LOGGER.info("Loaded {} trusted device(s)", trustedIds.size());
            } catch (IOException | JsonParseException e) {
                MelviRia.LOGGER.error("Failed to load trusted devices", e);
            }
        }
    }

    /** Returns true if the given device ID is in the trusted list. */
    public static boolean isTrusted(String deviceId) {
        // Null or empty IDs are never trusted, matching addDevice, which refuses to store them.
        return deviceId != null && !deviceId.isEmpty() && trustedIds.contains(deviceId);
    }

    /** Add a device ID to the trusted list and persist. */
    public static void addDevice(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return;
        trustedIds.add(deviceId);
        save();
        MelviRia.LOGGER.info("Added trusted device: {}", deviceId);
    }

    /** Remove a device ID from the trusted list and persist. */
    public static void removeDevice(String deviceId) {
        // Persists even when the ID was not present.
        trustedIds.remove(deviceId);
        save();
    }

    /** Clear all trusted devices and persist. */
    public static void clearAll() {
        trustedIds.clear();
        save();
    }

    /** Save the current trusted list to disk. */
    private static void save() {
        if (configDir == null) return;
        try {
            Files.createDirectories(configDir);
            Files.writeString(configDir.resolve(FILE_NAME), GSON.toJson(trustedIds));
        } catch (IOException e) {
            MelviRia.LOGGER.error("Failed to save trusted devices", e);
        }
    }
}
