// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.systems;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

import com.mojang.blaze3d.textures.GpuTextureView;

public class CommandEncoder {
    private final GpuDevice device;

    CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    /** A pass over the targets; empty clear values keep what they hold. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor,
                                       GpuTextureView depthTarget, OptionalDouble clearDepth) {
        clearColor.ifPresent(color -> colorTarget.image().fill(color));
        return new RenderPass(device, label.get(), colorTarget);
    }
}
