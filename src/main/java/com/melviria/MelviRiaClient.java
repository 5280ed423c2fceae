/*
 * Registers the client-side handlers that turn server packets into local effects. Each payload
 * receiver moves onto the client thread with execute and stores its values in ClientSyncState;
 * voice data goes to VoicePlayer instead. Three end-of-tick handlers run in the order they are
 * registered: voice upkeep, then the screenshot and flash lifecycle, then gravity smoothing and
 * movement. A HUD callback draws the flash overlay and the power-saving banner from the same
 * shared state. Two disconnect handlers stop voice playback and reset every synced value.
 */
package com.melviria;

import com.melviria.client.ClientSyncState;
import com.melviria.client.VoicePlayer;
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

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3417;

/**
 * Only loaded on the client. The static state it writes is shared by every handler registered
 * below, so all of them see the same values.
 */
@Environment(EnvType.CLIENT)
public class MelviRiaClient implements ClientModInitializer {

    /**
     * Registration order matters for the END_CLIENT_TICK listeners, because they are invoked in
     * this sequence every tick. A screenshot flash packet sets a pending flag; the next tick
     * consumes the flag and starts the flash; the HUD then reads the decreasing alpha.
     */
    @Override
    public void onInitializeClient() {
        // ===== Gravity =====
        ClientPlayNetworking.registerGlobalReceiver(GravityUpdateS2CPayload.ID, (payload, context) -> {
            // execute hands the write to the client thread, which is also the thread that ticks
            // and renders. That keeps the unsynchronized statics in ClientSyncState from being
            // touched by two threads at once.
            context.client().execute(() -> {
                ClientSyncState.setGravity(
                    payload.x(), payload.y(), payload.z(),
                    payload.strength(),
                    payload.tiltRoll(), payload.tiltPitch()
                );
                // Client-side gravity effect is applied via ClientTickEvents below
            });
        });

        // ===== Skybox =====
        ClientPlayNetworking.registerGlobalReceiver(SkyboxTextureS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setSkyboxImage(payload.imageData());
            });
        });

        // ===== Darkness =====
        ClientPlayNetworking.registerGlobalReceiver(DarknessUpdateS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setDarkness(payload.darknessLevel(), payload.fadeTicks());
            });
        });

        // ===== ShakeEffect =====
        ClientPlayNetworking.registerGlobalReceiver(ShakeEffectS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setShake(payload.intensity(), payload.durationTicks());
            });
        });

        // ===== Ambient Lighting =====
        ClientPlayNetworking.registerGlobalReceiver(AmbientLightS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setAmbientBrightness(payload.brightness());
            });
        });

        // ===== Flashlight =====
        ClientPlayNetworking.registerGlobalReceiver(FlashlightS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setFlashlight(payload.on());
            });
        });

        // ===== Proximity =====
        ClientPlayNetworking.registerGlobalReceiver(ProximityS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setProximity(payload.blocked());
            });
        });

        // ===== Battery & Weather =====
        ClientPlayNetworking.registerGlobalReceiver(BatteryWeatherS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setBattery(payload.batteryLevel(), payload.weatherType());
            });
        });

        // ===== Voice =====
        ClientPlayNetworking.registerGlobalReceiver(VoiceS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Voice audio bypasses ClientSyncState. The raw PCM bytes and the sky-exposure
                // value are queued for VoicePlayer to handle during its tick.
                VoicePlayer.queueAudio(payload.pcmData(), payload.skyExposure());
            });
        });

        // ===== DND =====
        ClientPlayNetworking.registerGlobalReceiver(DndS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setDnd(payload.enabled());
            });
        });

        // ===== Screenshot Flash =====
        ClientPlayNetworking.registerGlobalReceiver(ScreenshotFlashS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.triggerScreenshotFlash(payload.durationTicks());
            });
        });

        // ===== Power Saving =====
        ClientPlayNetworking.registerGlobalReceiver(PowerSaveS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientSyncState.setPowerSave(payload.enabled());
            });
        });

        // ===== Voice Manager Tick =====
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // init is called on every tick, just before tick. Whatever it prepares is therefore in
            // place before tick runs, including after a disconnect has called cleanup.
            VoicePlayer.init();
            VoicePlayer.tick();
        });

        // ===== Client Tick for screenshot + flash lifecycle =====
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeScreenshotPending is evaluated first and always clears the flag. If
            // method_1522 returns null on that tick, the request is dropped rather than retried.
            if (ClientSyncState.consumeScreenshotPending() && client.method_1522() != null) {
                class_318.method_1659(
                    client.field_1697, client.method_1522(),
                    text -> client.execute(() -> {
                        if (client.field_1724 != null) client.field_1724.method_7353(text, false);
                    })
                );
                if (client.field_1724 != null) {
                    client.field_1724.method_5783(class_3417.field_17484, 1.0f, 1.0f);
                }
            }
            // Tick flash animation
            ClientSyncState.startPendingFlash();
            ClientSyncState.tickFlash();
        });

        // Cleanup voice on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            client.execute(() -> VoicePlayer.cleanup());
        });

        // ===== Apply gravity effect each client tick =====
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Smooth gravity toward target
            ClientSyncState.tickGravity();

            var player = client.field_1724;
            // tickGravity has already run above, so smoothing continues even when there is no
            // player or method_68878 reports true. Only the push itself is skipped.
            if (player == null || player.method_68878()) return;

            float gx = ClientSyncState.getGravityX();
            float gy = ClientSyncState.getGravityY();
            float gz = ClientSyncState.getGravityZ();

            // Horizontal gravity: shift player toward the tilt direction
            if (Math.abs(gx) > 0.003F || Math.abs(gz) > 0.003F) {
                // The smoothed components are passed straight to method_5762 every tick, with no
                // scaling by strength. The Y component is handled separately below.
                player.method_5762(gx, 0, gz);
            }

            // Vertical gravity override: positive = fall up, negative = fall down
            if (gy > 0.003F) {
                // Fall upward: push up
                player.method_5762(0, gy, 0);
                // Reduce the accumulated fall distance
                player.field_6017 *= 0.15f;
            } else if (gy < -0.003F) {
                // Accelerated downfall
                player.method_5762(0, gy, 0); // gy is already negative
            }
        });

        // ===== Screenshot Flash Overlay =====
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> {
            if (ClientSyncState.isFlashing()) {
                float alpha = ClientSyncState.getFlashAlpha();
                int w = drawContext.method_51421();
                int h = drawContext.method_51443();
                // Main white flash
                int whiteAlpha = (int)(alpha * 255);
                // The ARGB colour puts the alpha in the top byte over pure white. Alpha 1.0 gives
                // 0xFFFFFFFF; alpha 0.5 gives 127, which is 0x7FFFFFFF.
                int color = (whiteAlpha << 24) | 0xFFFFFF;
                drawContext.method_25294(0, 0, w, h, color);
                // Double-vision ghost layers
                if (alpha > 0.3f) {
                    // The ghost opacity maps alpha 0.3 to 1.0 onto 0 to 120. For example, alpha
                    // 0.65 gives 0.35 / 0.7 = 0.5, and 0.5 × 120 = 60.
                    int dvAlpha = (int)(((alpha - 0.3f) / 0.7f) * 120);
                    int dvColor = (dvAlpha << 24) | 0xFFFFFF;
                    // Slight offset for the ghost layers
                    int offsetX = (int)(alpha * 8);
                    int offsetY = (int)(alpha * 4);
                    // The two full-size rectangles are shifted in opposite directions, so the
                    // ghost spreads symmetrically around the screen.
                    drawContext.method_25294(offsetX, offsetY, w + offsetX, h + offsetY, dvColor);
                    drawContext.method_25294(-offsetX, -offsetY, w - offsetX, h - offsetY, dvColor);
                }
            }

            // ===== Power Saving Indicator =====
            if (ClientSyncState.isPowerSaveEnabled()) {
                // The HUD callback receives no client instance, so it is fetched statically.
                class_310 client = class_310.method_1551();
                if (client.field_1772 != null) {
                    String text = "⚡ Power Saving Mode";
                    int textWidth = client.field_1772.method_1727(text);
                    // Centres the text horizontally and places it 4 pixels from the top.
                    int x = (drawContext.method_51421() - textWidth) / 2;
                    // Pulse opacity for visibility
                    float pulse = 0.3f + 0.15f * (1f + (float)Math.sin(System.currentTimeMillis() / 800.0));
                    int a = (int)(pulse * 255);
                    int textColor = (a << 24) | 0xFF6B6B;
                    drawContext.method_51433(client.field_1772, text, x, 4, textColor, false);
                }
            }
        });

        // Reset ClientSyncState on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Runs on the client thread, like every other write to ClientSyncState.
            client.execute(ClientSyncState::resetAll);
        });
    }
}
