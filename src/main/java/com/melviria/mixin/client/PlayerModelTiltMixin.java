package com.melviria.mixin.client;

import com.melviria.client.ClientSyncState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tilts the player model to match the phone orientation.
 * Injects at the tail of setupTransforms() which runs every frame per-player.
 */
@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_1007.class)
public class PlayerModelTiltMixin {

    /**
     * After setupTransforms completes, apply a roll/pitch matrix rotation
     * to match phone orientation. Very subtle — just +-12 degrees max.
     */
    @Inject(method = "method_4212", at = @At("TAIL"))
    private void applyPhoneTilt(net.minecraft.class_10055 state, net.minecraft.class_4587 matrices, float bodyYaw, float baseHeight, CallbackInfo ci) {
        float roll  = ClientSyncState.getTiltRoll();
        float pitch = ClientSyncState.getTiltPitch();

        // Scale down to 15% for subtle effect
        float maxTilt = 12f;
        // The 12-degree clamp is hit once |roll| reaches 80; a roll of 40 gives 6 degrees.
        float bodyRoll  = Math.max(-maxTilt, Math.min(maxTilt, roll  * 0.15f));
        float bodyPitch = Math.max(-maxTilt, Math.min(maxTilt, pitch * 0.15f));

        // Tilts under 0.1 degree are skipped. Roll is multiplied in before pitch; rotations do not
        // commute, so swapping them changes the pose.
        if (Math.abs(bodyRoll) > 0.1f)
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(bodyRoll));
        if (Math.abs(bodyPitch) > 0.1f)
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(bodyPitch));
    }
}
