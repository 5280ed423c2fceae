/*
 * Registers the /melviria command tree with Brigadier and sends each subcommand to a static
 * handler. The handlers read or change the shared WebSocketBridge instance and the MelviRiaConfig
 * singleton. Every handler writes its output through the command source and returns 1 on success
 * or 0 when it refuses the request, and Brigadier hands that number back as the command result.
 * Pair and disconnect act on the bridge, status only reads the bridge and the config, and reload
 * and config replace or change the config and write it to the server's config directory.
 */
package com.melviria.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.melviria.config.MelviRiaConfig;
import com.melviria.network.WebSocketBridge;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Brigadier command registration.
 */
public class MelviRiaCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires predicate sits on the root node, so it applies to every subcommand below
        // it. A source that fails method_9259(2) cannot reach pair, disconnect, status, reload or
        // config. The config branch has an executes only after both arguments, so input with just
        // a feature name is rejected as incomplete.
        dispatcher.register(class_2170.method_9247("melviria")
            .requires(source -> source.method_9259(2))
            .then(class_2170.method_9247("pair")
                .executes(ctx -> executePair(ctx.getSource()))
            )
            .then(class_2170.method_9247("disconnect")
                .executes(ctx -> executeDisconnect(ctx.getSource()))
            )
            .then(class_2170.method_9247("status")
                .executes(ctx -> executeStatus(ctx.getSource()))
            )
            .then(class_2170.method_9247("reload")
                .executes(ctx -> executeReload(ctx.getSource()))
            )
            .then(class_2170.method_9247("config")
                .then(class_2170.method_9244("feature", StringArgumentType.word())
                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                        .executes(ctx -> executeConfig(ctx.getSource(),
                            StringArgumentType.getString(ctx, "feature"),
                            BoolArgumentType.getBool(ctx, "enabled")))
                    )
                )
            )
        );
    }

    private static int executePair(class_2168 source) {
        WebSocketBridge bridge = WebSocketBridge.getInstance();
        // A null instance is reported as the server not running. Checking it first keeps the calls
        // below from being made on null.
        if (bridge == null) {
            source.method_9213(class_2561.method_43470("MelviRia WebSocket server is not running"));
            return 0;
        }

        // Only one phone may be paired at a time, so no new code is generated until the current
        // link is dropped with the disconnect subcommand.
        if (bridge.isPaired()) {
            source.method_9213(class_2561.method_43470("A phone is already paired. Use /melviria disconnect first."));
            return 0;
        }

        // The bridge produces the code and this method only displays it. The seconds shown are
        // read from pairCodeExpirySeconds when the command runs.
        String code = bridge.generatePairCode();
        source.method_9226(() -> class_2561.method_43470("=== MelviRia Pairing ===").method_27692(class_124.field_1065), false);
        source.method_9226(() -> class_2561.method_43470("Code: ").method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470(code).method_27695(class_124.field_1060, class_124.field_1067)), false);
        source.method_9226(() -> class_2561.method_43470("Enter this code in the MelviRia app within " +
            MelviRiaConfig.get().pairCodeExpirySeconds + "s").method_27692(class_124.field_1080), false);
        return 1;
    }

    private static int executeDisconnect(class_2168 source) {
        WebSocketBridge bridge = WebSocketBridge.getInstance();
        // A missing bridge and an unpaired bridge both fall through to the same error, so the
        // command succeeds only when there is a phone to drop.
        if (bridge != null && bridge.isPaired()) {
            bridge.disconnectPhone();
            source.method_9226(() -> class_2561.method_43470("Phone disconnected").method_27692(class_124.field_1054), true);
            return 1;
        }
        source.method_9213(class_2561.method_43470("No phone is currently paired"));
        return 0;
    }

    private static int executeStatus(class_2168 source) {
        WebSocketBridge bridge = WebSocketBridge.getInstance();
        MelviRiaConfig config = MelviRiaConfig.get();

        source.method_9226(() -> class_2561.method_43470("=== MelviRia Status ===").method_27692(class_124.field_1065), false);
        // The message parts are built inside suppliers that capture bridge and config as they were
        // on entry. The port printed is the configured websocketPort read here, not a value asked
        // of the bridge.
        source.method_9226(() -> class_2561.method_43470("WebSocket: ").method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470(bridge != null ? "Running (port " + config.websocketPort + ")" : "Not running")
                .method_27692(bridge != null ? class_124.field_1060 : class_124.field_1061)), false);
        // Connected needs both a non-null bridge and isPaired(). The null check short-circuits, so
        // isPaired is never called on null.
        source.method_9226(() -> class_2561.method_43470("Phone: ").method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470(bridge != null && bridge.isPaired() ? "Connected" : "Not connected")
                .method_27692(bridge != null && bridge.isPaired() ? class_124.field_1060 : class_124.field_1080)), false);

        // Show feature toggles
        source.method_9226(() -> class_2561.method_43470("--- Features ---").method_27692(class_124.field_1080), false);
        // Indented names mark the two gravity sub-toggles. This list mirrors the keys accepted by
        // executeConfig, so a new feature has to be added in both places to be both shown and
        // switchable.
        sendFeatureStatus(source, "Gravity", config.gravityEnabled);
        sendFeatureStatus(source, "  Gravity (Players)", config.gravityPlayersEnabled);
        sendFeatureStatus(source, "  Gravity (Entities)", config.gravityEntitiesEnabled);
        sendFeatureStatus(source, "Skybox", config.skyboxEnabled);
        sendFeatureStatus(source, "Darkness", config.darknessEnabled);
        sendFeatureStatus(source, "Flashlight", config.flashlightEnabled);
        sendFeatureStatus(source, "Shake", config.shakeEnabled);
        sendFeatureStatus(source, "Battery Weather", config.batteryWeatherEnabled);
        sendFeatureStatus(source, "Ambient Light", config.ambientLightTimeEnabled);
        sendFeatureStatus(source, "Proximity Stealth", config.proximityStealthEnabled);

        return 1;
    }

    /**
     * Builds one line such as "  Skybox: ON", and the word ON or OFF is colored by the flag.
     */
    private static void sendFeatureStatus(class_2168 source, String name, boolean enabled) {
        source.method_9226(() -> class_2561.method_43470("  " + name + ": ").method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470(enabled ? "ON" : "OFF")
                .method_27692(enabled ? class_124.field_1060 : class_124.field_1061)), false);
    }

    private static int executeReload(class_2168 source) {
        // load swaps in a new instance parsed from melviria.json under the server directory from
        // method_3831 resolved with "config", then writes the file back. Code that kept an earlier
        // get() result still sees the old values.
        MelviRiaConfig.load(source.method_9211().method_3831().resolve("config"));
        source.method_9226(() -> class_2561.method_43470("MelviRia config reloaded").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Mutates the live singleton in place, so the new value applies even if the save below fails.
     * save logs IO errors instead of throwing, so the command still reports success.
     */
    private static int executeConfig(class_2168 source, String feature, boolean enabled) {
        MelviRiaConfig config = MelviRiaConfig.get();

        // Matching ignores case, and the gravity sub-toggles accept forms with or without an
        // underscore. For example, "/melviria config Gravity_Players false" lowercases to
        // "gravity_players", clears gravityPlayersEnabled, saves, and echoes "Gravity_Players
        // disabled" with the name as it was typed.
        switch (feature.toLowerCase()) {
            case "gravity" -> config.gravityEnabled = enabled;
            case "gravity_players", "gravityplayers" -> config.gravityPlayersEnabled = enabled;
            case "gravity_entities", "gravityentities" -> config.gravityEntitiesEnabled = enabled;
            case "skybox" -> config.skyboxEnabled = enabled;
            case "darkness" -> config.darknessEnabled = enabled;
            case "flashlight" -> config.flashlightEnabled = enabled;
            case "shake" -> config.shakeEnabled = enabled;
            case "battery" -> config.batteryWeatherEnabled = enabled;
            case "ambient" -> config.ambientLightTimeEnabled = enabled;
            case "proximity" -> config.proximityStealthEnabled = enabled;
            // An unknown name returns before the save, so nothing is changed or written.
            default -> {
                source.method_9213(class_2561.method_43470("Unknown feature: " + feature +
                    ". Options: gravity, gravity_players, gravity_entities, skybox, darkness, " +
                    "flashlight, shake, battery, ambient, proximity"));
                return 0;
            }
        }

        // Writes the whole config, not just this toggle, to the same directory that reload reads
        // from.
        MelviRiaConfig.save(source.method_9211().method_3831().resolve("config"));
        source.method_9226(() -> class_2561.method_43470(feature + " " + (enabled ? "enabled" : "disabled"))
            .method_27692(class_124.field_1060), true);
        return 1;
    }
}
