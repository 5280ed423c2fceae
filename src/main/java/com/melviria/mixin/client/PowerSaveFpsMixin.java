package com.melviria.mixin.client;

import com.melviria.client.ClientSyncState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects at the tail of GameRenderer.method_3192() (render) and, when
 * power-save is enabled, sleeps one frame interval of the configured limit.
 */
@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_757.class)
public class PowerSaveFpsMixin {

    @Inject(method = "method_3192", at = @At("TAIL"))
    private void onRenderEnd(CallbackInfo ci) {
        if (ClientSyncState.isPowerSaveEnabled()) {
            // Integer division: a limit of 30 gives 33 ms. The sleep adds to render time, so
            // frames run slower than the limit.
            long targetMs = 1000L / ClientSyncState.getPowerSaveFpsLimit();
            try {
                Thread.sleep(targetMs);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
        }
    }
}
