/*
 * Turns the phone's gravity vector into a per-tick push on entities and a tilt signal for clients.
 * handleOrientationUpdate stores the raw vector and arms the manager. tick normalises the vector
 * and derives a horizontal push from how far the phone is tilted and an upward lift when it is
 * face down. It clamps and smooths these, adds a fading bob from altitude changes, then applies
 * the forces to most non-player entities and sends force and tilt to players. reset zeroes all
 * state and sends a zero payload.
 */
package com.melviria.feature;

import com.melviria.config.MelviRiaConfig;
import com.melviria.network.payloads.GravityUpdateS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1530;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9691;
import net.minecraft.server.MinecraftServer;

/**
 * Phone orientation → gravity.
 * Tilting the phone pushes entities horizontally, flipping it face down lifts them,
 * and altitude changes add a small vertical bob. Tilt and gravity are sent to clients.
 */
public class GravityManager {

    private final MinecraftServer server;

    // Raw phone input
    private float phoneGX = 0f, phoneGY = 0f, phoneGZ = 9.8f;

    // Smoothed output
    private float outX = 0f, outY = 0f, outZ = 0f;

    // Tilt angles sent to clients
    private float tiltRoll = 0f, tiltPitch = 0f;

    /**
     * Set by the first orientation report; until then tick does nothing.
     */
    private boolean active = false;
    private boolean lowGravityActive = false;

    // Smoothing factor for the force output
    private static final float SMOOTH = 0.12f;

    // Altitude-driven vertical bob
    private float altitudeDelta = 0f;
    private float bobPhase = 0f;
    private float smoothBobY = 0f;

    public GravityManager(MinecraftServer server) {
        this.server = server;
    }

    public void handleOrientationUpdate(float gx, float gy, float gz) {
        if (!MelviRiaConfig.get().gravityEnabled) return;
        phoneGX = gx;
        phoneGY = gy;
        phoneGZ = gz;
        active = true;
    }

    public void handleAltitudeUpdate(float altitude, float delta) {
        altitudeDelta = delta;
    }

    public void tick() {
        if (!active || !MelviRiaConfig.get().gravityEnabled) return;

        double sensitivity = MelviRiaConfig.get().gravitySensitivity;
        double maxStrength = MelviRiaConfig.get().gravityMaxStrength;

        // A magnitude under 0.01 gives no usable direction, so the tick stops before dividing by
        // it.
        double mag = Math.sqrt(phoneGX * phoneGX + phoneGY * phoneGY + phoneGZ * phoneGZ);
        if (mag < 0.01) return;

        double nx = phoneGX / mag;
        double ny = phoneGY / mag;
        double nz = phoneGZ / mag;

        double absNZ = Math.abs(nz);
        double targetX = 0;
        double targetY = 0;
        double targetZ = 0;

        // Y: lift when the phone is flipped face down
        if (nz < -0.2) {
            // flipAmount rises linearly from 0 at nz = -0.2 to 1 at nz = -1. At nz = -0.6 it is
            // 0.5, giving targetY = 0.02 × sensitivity.
            double flipAmount = Math.min(1.0, (-nz - 0.2) / 0.8);
            targetY = flipAmount * 0.04 * sensitivity;
        }

        // tiltAmount is 0 when the phone lies flat or face down and 1 when it stands on edge. At
        // or below the 0.06 deadzone there is no horizontal push.
        double tiltAmount = 1.0 - absNZ;
        double deadzone = 0.06;

        if (tiltAmount > deadzone) {
            double normalized = (tiltAmount - deadzone) / (1.0 - deadzone);
            // The 1.5 power keeps small tilts weak. A tilt of 0.53 rescales to 0.5, the push
            // strength becomes about 0.354, and with sensitivity 1 targetX comes out near 0.053 ×
            // nx.
            double pushStrength = Math.pow(normalized, 1.5);
            double coeff = 0.15 * sensitivity;

            // Horizontal push
            targetX = nx * pushStrength * coeff;
            targetZ = -ny * pushStrength * coeff;
        }

        // Clamp
        targetX = clamp(targetX, -maxStrength, maxStrength);
        targetZ = clamp(targetZ, -maxStrength, maxStrength);
        // Lift is clamped to 0 from below, so the vertical target never pulls downward.
        targetY = clamp(targetY, 0.0, maxStrength);

        // Smooth
        outX += SMOOTH * ((float) targetX - outX);
        outY += SMOOTH * ((float) targetY - outY);
        outZ += SMOOTH * ((float) targetZ - outZ);

        // Each axis moves 12% of the way to its target per tick. Values under 0.001 snap to zero
        // so the decay actually ends.
        if (Math.abs(outX) < 0.001f) outX = 0f;
        if (Math.abs(outZ) < 0.001f) outZ = 0f;
        if (Math.abs(outY) < 0.001f) outY = 0f;

        // Tilt angles for clients
        if (absNZ < 0.9) {
            // Angles are tracked only while |nz| < 0.9, and nz is floored at 0.01 inside atan2.
            // Flatter or face-down readings instead shrink both angles by 10% per tick.
            float targetRoll = -(float) Math.toDegrees(Math.atan2(nx, Math.max(nz, 0.01)));
            float targetPitch = -(float) Math.toDegrees(Math.atan2(ny, Math.max(nz, 0.01)));
            tiltRoll += 0.1f * (targetRoll - tiltRoll);
            tiltPitch += 0.1f * (targetPitch - tiltPitch);
        } else {
            tiltRoll *= 0.9f;
            tiltPitch *= 0.9f;
        }
        if (Math.abs(tiltRoll) < 0.3f) tiltRoll = 0f;
        if (Math.abs(tiltPitch) < 0.3f) tiltPitch = 0f;

        // Altitude changes add an oscillating vertical bob that fades out
        if (Math.abs(altitudeDelta) > 0.005f) {
            // While |altitudeDelta| exceeds 0.005, the phase advances 0.3 per tick and the bob
            // amplitude is 0.3 × min(|delta|, 0.1), so it is at most 0.03. Otherwise the bob
            // decays and the phase restarts at zero.
            bobPhase += 0.3f;
            float bobTarget = (float) (Math.sin(bobPhase) * Math.min(Math.abs(altitudeDelta), 0.1f) * 0.3f);
            smoothBobY += 0.15f * (bobTarget - smoothBobY);
        } else {
            smoothBobY *= 0.9f;
            bobPhase = 0f;
        }
        // Shrinking the stored delta by 20% each tick lets a single altitude report fade out
        // unless new reports arrive.
        altitudeDelta *= 0.8f;

        float finalY = outY + smoothBobY;

        float totalEffect = Math.abs(outX) + Math.abs(finalY) + Math.abs(outZ);
        // When force and tilt are both negligible, the tick returns before any entity is pushed or
        // any packet is sent.
        if (totalEffect < 0.001f && Math.abs(tiltRoll) < 0.01f && Math.abs(tiltPitch) < 0.01f) return;

        boolean isLowGravity = outY > 0.005f;
        lowGravityActive = isLowGravity;

        // Apply physics to entities
        if (MelviRiaConfig.get().gravityEntitiesEnabled) {
            boolean hasHorizontalForce = Math.abs(outX) > 0.003f || Math.abs(outZ) > 0.003f;
            for (class_3218 world : server.method_3738()) {
                for (class_1297 entity : world.method_27909()) {
                    // Entities of these four types are never pushed.
                    if (entity instanceof class_1657) continue;
                    if (entity instanceof class_1530) continue;
                    if (entity instanceof class_9691) continue;
                    if (entity instanceof class_1531) continue;

                    if (hasHorizontalForce) {
                        entity.method_5762(outX, 0, outZ);
                    }
                    if (isLowGravity || Math.abs(finalY) > 0.003f) {
                        entity.method_5762(0, finalY, 0);
                    }
                    // field_6037 is set on every remaining entity, whether or not a force was
                    // added to it.
                    entity.field_6037 = true;
                }
            }
        }

        // Broadcast tilt + gravity to players
        if (MelviRiaConfig.get().gravityPlayersEnabled) {
            float strength = (float) Math.sqrt(outX * outX + outY * outY + outZ * outZ);
            var payload = new GravityUpdateS2CPayload(outX, outY, outZ, strength, tiltRoll, tiltPitch);
            for (class_3222 player : server.method_3760().method_14571()) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    public void reset() {
        phoneGX = 0f; phoneGY = 0f; phoneGZ = 9.8f;
        outX = 0f; outY = 0f; outZ = 0f;
        tiltRoll = 0f;
        tiltPitch = 0f;
        altitudeDelta = 0f;
        smoothBobY = 0f;
        bobPhase = 0f;
        lowGravityActive = false;
        active = false;

        var payload = new GravityUpdateS2CPayload(0, 0, 0, 0, 0, 0);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /** Returns true while low-gravity mode is active. */
    public boolean isLowGravity() {
        return lowGravityActive;
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
