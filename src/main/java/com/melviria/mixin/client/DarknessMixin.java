package com.melviria.mixin.client;

import com.melviria.client.ClientSyncState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives the smooth darkness fade-in/fade-out from ClientSyncState.
 * Injected at the head of class_765.method_3313() (updateLightmap).
 */
@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_765.class)
public class DarknessMixin {

    @Inject(method = "method_3313", at = @At("HEAD"))
    private void onLightmapUpdate(CallbackInfo ci) {
        // Advances the fade once per method_3313 call, at HEAD so it happens before the rest of
        // that method runs.
        ClientSyncState.tickDarkness();
    }
}
