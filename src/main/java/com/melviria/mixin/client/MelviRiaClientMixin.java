/*
 * Client-only mixin that runs an empty, non-cancellable handler at the start of class_310's
 * method_1514.
 */
package com.melviria.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fabric strips this class from dedicated servers.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MelviRiaClientMixin {

    @Inject(at = @At("HEAD"), method = "method_1514")
    private void init(CallbackInfo info) {
    }
}
