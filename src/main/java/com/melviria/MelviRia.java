/*
 * Hooks the mod into the server's lifecycle. At initialization it registers twelve
 * server-to-client payload types and the command, then attaches handlers for server start, server
 * stop, player join and end of tick. On start, config and trusted devices are loaded from the
 * config folder, then the WebSocket bridge starts, then PhoneStateManager.init runs. That order
 * matters because init reads WebSocketBridge.getInstance() and attaches no handlers when it is
 * null. On join, a player with the mod gets neutral effect payloads unless a phone is paired, and
 * each tick is forwarded to the manager whenever one exists.
 */
package com.melviria;

import com.melviria.command.MelviRiaCommand;
import com.melviria.config.MelviRiaConfig;
import com.melviria.config.TrustedDevices;
import com.melviria.network.WebSocketBridge;
import com.melviria.network.payloads.AmbientLightS2CPayload;
import com.melviria.network.payloads.BatteryWeatherS2CPayload;
import com.melviria.network.payloads.DarknessUpdateS2CPayload;
import com.melviria.network.payloads.DndS2CPayload;
import com.melviria.network.payloads.FlashlightS2CPayload;
import com.melviria.network.payloads.GravityUpdateS2CPayload;
import com.melviria.network.payloads.PowerSaveS2CPayload;
import com.melviria.network.payloads.ProximityS2CPayload;
import com.melviria.network.payloads.ScreenshotFlashS2CPayload;
import com.melviria.network.payloads.ShakeEffectS2CPayload;
import com.melviria.network.payloads.SkyboxTextureS2CPayload;
import com.melviria.network.payloads.VoiceS2CPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MelviRia implements ModInitializer {

    public static final String MOD_ID = "melviria";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("MelviRia initializing...");

        // Register S2C payload types for networking
        PayloadTypeRegistry.playS2C().register(GravityUpdateS2CPayload.ID, GravityUpdateS2CPayload.CODEC);
        // The GravityUpdateS2CPayload type registered above is also the channel the join handler
        // probes with canSend to tell whether a client has the mod.
        PayloadTypeRegistry.playS2C().register(SkyboxTextureS2CPayload.ID, SkyboxTextureS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DarknessUpdateS2CPayload.ID, DarknessUpdateS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShakeEffectS2CPayload.ID, ShakeEffectS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AmbientLightS2CPayload.ID, AmbientLightS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FlashlightS2CPayload.ID, FlashlightS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ProximityS2CPayload.ID, ProximityS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BatteryWeatherS2CPayload.ID, BatteryWeatherS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(VoiceS2CPayload.ID, VoiceS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DndS2CPayload.ID, DndS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ScreenshotFlashS2CPayload.ID, ScreenshotFlashS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PowerSaveS2CPayload.ID, PowerSaveS2CPayload.CODEC);

        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                MelviRiaCommand.register(dispatcher));

        // Server lifecycle
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Load config
            MelviRiaConfig.load(server.method_3831().resolve("config"));

            // Load trusted devices
            TrustedDevices.load(server.method_3831().resolve("config"));

            // Start WebSocket bridge
            WebSocketBridge.startServer(server);

            // Initialize phone state manager
            PhoneStateManager.init(server);

            LOGGER.info("MelviRia fully started");
        });

        // Shutdown runs in the reverse order of startup: PhoneStateManager.shutdown calls resetAll
        // while the bridge is still running, and only then is the bridge stopped.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            PhoneStateManager.shutdown();
            WebSocketBridge.stopServer();
            LOGGER.info("MelviRia stopped");
        });

        // Player join handling
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            // A client without the mod has not registered the channel and cannot receive any
            // MelviRia payload. It gets the message below, and no effect state is sent.
            if (!ServerPlayNetworking.canSend(player, GravityUpdateS2CPayload.ID)) {
                player.field_13987.method_52396(class_2561.method_43470("This server requires the MelviRia mod.\nPlease install it to join."));
                // Returning here means the payload sends below never reach a client that cannot
                // decode them.
                return;
            }
            // Leave the current states alone while a phone is paired
            WebSocketBridge bridge = WebSocketBridge.getInstance();
            // A null bridge counts as not paired, so the cleanup below still runs.
            if (bridge != null && bridge.isPaired()) {
                return;
            }

            // Clean up any stale state from the effects
            player.method_6016(class_1294.field_38092);
            player.method_6016(class_1294.field_5925);
            // Each of these seven payloads carries fixed arguments, such as light 1f, flashlight
            // false and battery 100. A player joining with no phone paired therefore starts from
            // the same settings whatever a previous session left on their client. Skybox, voice,
            // DND, screenshot and power-save payloads are not sent here.
            ServerPlayNetworking.send(player, new GravityUpdateS2CPayload(0, 0, 0, 0, 0, 0));
            ServerPlayNetworking.send(player, new AmbientLightS2CPayload(1f));
            ServerPlayNetworking.send(player, new FlashlightS2CPayload(false));
            ServerPlayNetworking.send(player, new ShakeEffectS2CPayload(0, 0));
            ServerPlayNetworking.send(player, new DarknessUpdateS2CPayload(0f, 1));
            ServerPlayNetworking.send(player, new ProximityS2CPayload(false));
            ServerPlayNetworking.send(player, new BatteryWeatherS2CPayload(100, 0));
        });

        // Game loop ticks
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The instance is null before SERVER_STARTED has run and after shutdown has cleared
            // it, so ticks in those windows do nothing.
            PhoneStateManager manager = PhoneStateManager.getInstance();
            if (manager != null) {
                manager.tick();
            }
        });
    }
}
