/*
 * Adds phone-driven yaw and pitch to the camera after class_4184's method_19321 runs. Offsets from
 * two sources in ClientSyncState are summed: a lean from the horizontal gravity components and a
 * random jitter while shaking is active. The sum is applied in a single method_19325 call on top
 * of the shadowed yaw (field_18718) and pitch (field_18717).
 */
package com.melviria.mixin.client;

import com.melviria.client.ClientSyncState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies phone-derived camera effects after vanilla's render-side camera math.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraShakeMixin {

    @Shadow
    private float field_18718;

    @Shadow
    private float field_18717;

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void applyPhoneEffects(CallbackInfo ci) {
        float dYaw = 0.0f;
        float dPitch = 0.0f;

        // ── Edge lift ─────────────────────────────────────────────────────
        //
        // Lean the camera along the phone's horizontal gravity components.
        float gx = ClientSyncState.getGravityX();
        float gz = ClientSyncState.getGravityZ();

        if (Math.abs(gx) > 0.001f || Math.abs(gz) > 0.001f) {
            float yawRad = (float) Math.toRadians(this.field_18718);
            float sinYaw = (float) Math.sin(yawRad);
            float cosYaw = (float) Math.cos(yawRad);

            // Transform gravity into camera-local space:
            float forwardLean = -gx * sinYaw + gz * cosYaw;
            float sidewaysLean = -(gx * cosYaw + gz * sinYaw);

            // At yaw 0, gravity x 0.1 and z 0.2 give forwardLean 0.2, so pitch +40, and
            // sidewaysLean -0.1, so yaw -6.
            dPitch += forwardLean * 200f;
            dYaw += sidewaysLean * 200f * 0.3f;
        }

        // ── Impact shake ──────────────────────────────────────────────────
        if (ClientSyncState.isShaking()) {
            // Intensity is read before tickShake, so this call uses the pre-tick value.
            float t = ClientSyncState.getShakeIntensity();
            ClientSyncState.tickShake();
            // Math.random() - 0.5 lies in [-0.5, 0.5), capping jitter at 12.5·t degrees of yaw and
            // 10·t of pitch.
            dYaw += (float) (Math.random() - 0.5) * t * 25f;
            dPitch += (float) (Math.random() - 0.5) * t * 20f;
        }

        if (Math.abs(dYaw) > 0.001f || Math.abs(dPitch) > 0.001f) {
            this.method_19325(this.field_18718 + dYaw, this.field_18717 + dPitch);
        }
    }
}
