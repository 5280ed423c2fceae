package com.melviria.mixin;

import com.melviria.PhoneStateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Reduces fall damage while low gravity is active.
 *
 * We use @ModifyVariable with argsOnly = true to intercept fallDistance
 * before the method body of method_5747 runs.
 *
 * The same class_1309 covers players, mobs, and all other living entities.
 */
@Mixin(net.minecraft.class_1309.class)
public abstract class FallDamageMixin {


    /**
     * Modifies the fallDistance argument (first float param) before method_5747 runs.
     */
    @ModifyVariable(
        method = "method_5747",
        at = @At("HEAD"),
        ordinal = 0,
        argsOnly = true
    )
    private float melviria$reduceFallDistance(float fallDistance) {
        PhoneStateManager psm = PhoneStateManager.getInstance();
        // Without a manager, or outside low gravity, the distance is passed on unchanged.
        if (psm == null || !psm.getGravityManager().isLowGravity()) return fallDistance;

        // Keep only a quarter of the distance beyond 6 blocks, on top of a base of 3
        // Any fall up to 6 yields exactly 3; a 14-block fall becomes (14 - 6) * 0.25 + 3 = 5.
        return Math.max(0f, fallDistance - 6.0f) * 0.25f + 3.0f;
    }
}
