/*
 * Turns a reported battery percentage into one of three weather states and pushes it to the worlds
 * and clients. handleBatteryLevel clamps and stores the level, then picks a state: 2 at or below
 * the storm threshold, 1 at or below the dusk threshold, and 0 above both. It calls applyWeather
 * only when that state differs from the stored one, but it sends the level and state to every
 * player on each call. reset restores level 100 and state 0 and pushes those values to the worlds
 * and clients.
 */
package com.melviria.feature;

import com.melviria.config.MelviRiaConfig;
import com.melviria.network.payloads.BatteryWeatherS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Battery Level → Weather.
 * Low battery = storm/rain, high battery = clear/sunny.
 */
public class BatteryWeatherManager {

    private final MinecraftServer server;
    private int lastBatteryLevel = 100;
    /**
     * Starts at 0, so a first report above both thresholds does not trigger a call to
     * applyWeather.
     */
    private int currentWeatherType = 0; // 0=clear, 1=rain, 2=thunder

    public BatteryWeatherManager(MinecraftServer server) {
        this.server = server;
    }

    public void handleBatteryLevel(int level) {
        if (!MelviRiaConfig.get().batteryWeatherEnabled) return;

        lastBatteryLevel = Math.max(0, Math.min(100, level));

        // Determine weather state
        int newWeather;
        // The storm threshold is checked first, so with a storm threshold of 20 and a dusk
        // threshold of 40, a level of 15 gives state 2 and a level of 30 gives state 1.
        if (level <= MelviRiaConfig.get().batteryStormThreshold) {
            newWeather = 2; // Thunderstorm
        } else if (level <= MelviRiaConfig.get().batteryDuskThreshold) {
            newWeather = 1; // Rain
        } else {
            newWeather = 0; // Clear
        }

        // Only change weather when weather state transitions
        if (newWeather != currentWeatherType) {
            currentWeatherType = newWeather;
            applyWeather();
        }

        // Update HUD with battery level
        var payload = new BatteryWeatherS2CPayload(lastBatteryLevel, currentWeatherType);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    private void applyWeather() {
        for (class_3218 world : server.method_3738()) {
            switch (currentWeatherType) {
                case 0 -> {
                    // Clear
                    world.method_27910(6000, 0, false, false);
                }
                case 1 -> {
                    // Rain
                    world.method_27910(0, 6000, true, false);
                }
                case 2 -> {
                    // Thunderstorm
                    world.method_27910(0, 6000, true, true);
                }
            }
        }
    }

    public void reset() {
        lastBatteryLevel = 100;
        currentWeatherType = 0;

        // Clear all weather
        for (class_3218 world : server.method_3738()) {
            world.method_27910(6000, 0, false, false);
        }

        // Reset HUD
        var payload = new BatteryWeatherS2CPayload(100, 0);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
