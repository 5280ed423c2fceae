/*
 * Hooks the start of MinecraftServer's method_3735 with an empty, non-cancellable handler, so the
 * server method runs unchanged.
 */
package com.melviria.mixin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public class MelviRiaMixin {

    @Inject(at = @At("HEAD"), method = "method_3735")
    private void onLoadWorld(CallbackInfo info) {
    }
}
