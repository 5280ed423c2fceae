package com.melviria.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pre-1.21.9 fallback for the camera skybox pass.
 *
 * Injection point: LevelRenderer.method_62200(FramePassManager, Camera, float, GpuBufferSlice)
 * Hooked at TAIL, adding the same frame pass as the newer path via method_61929.
 */
@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_761.class)
public class SkyboxMixin_Pre1_21_9 {

    @Shadow
    private net.minecraft.class_9960 field_53081;

    /**
     * require = 0 and the non-required mixin config ("required": false) let this hook be skipped
     * with a warning when method_62200 lacks the float parameter; SkyboxMixin covers the other
     * parameter list.
     */
    @Inject(method = "method_62200", at = @At("TAIL"), require = 0)
    private void onRenderSky(
        net.minecraft.class_9909 frameGraphBuilder,
        net.minecraft.class_4184   camera,
        float tickProgress,
        com.mojang.blaze3d.buffers.GpuBufferSlice fogBuffer,
        CallbackInfo ci
    ) {
        // The texture update runs before the shouldRender check, so new images are taken in even
        // when nothing is drawn.
        if (com.melviria.client.ClientSyncState.isSkyboxDirty()) {
            com.melviria.client.SkyboxRenderer.updateTexture(
                com.melviria.client.ClientSyncState.getSkyboxImage());
            com.melviria.client.ClientSyncState.clearSkyboxDirty();
        }
        if (!com.melviria.client.SkyboxRenderer.shouldRender()) return;

        net.minecraft.class_9916 framePass =
            frameGraphBuilder.method_61911("melviria_camera_sky");
        // The handle returned by the pass is written back to field_53091.
        field_53081.field_53091 = framePass.method_61933(field_53081.field_53091);

        framePass.method_61929(() ->
            com.melviria.client.SkyboxRenderer.render(fogBuffer)
        );
    }
}
