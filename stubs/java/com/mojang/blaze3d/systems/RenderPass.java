// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_1011;

/**
 * Records each draw on the device; a textured draw paints its texture over the upper half of the
 * colour target (the sky), weighted by the colour multiplier's alpha.
 */
public class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    private final String label;
    private final GpuTextureView colorTarget;
    private RenderPipeline pipeline;
    private GpuTextureView sampler;
    private GpuBuffer vertexBuffer;
    private float alpha = 1f;

    RenderPass(GpuDevice device, String label, GpuTextureView colorTarget) {
        this.device = device;
        this.label = label;
        this.colorTarget = colorTarget;
    }

    public void setPipeline(RenderPipeline pipeline) { this.pipeline = pipeline; }
    public void bindSampler(String name, GpuTextureView texture) { this.sampler = texture; }
    public void setVertexBuffer(int slot, GpuBuffer buffer) { this.vertexBuffer = buffer; }
    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.class_5595 type) { }

    public void setUniform(String name, GpuBufferSlice slice) {
        if (slice != null && slice.color() != null) alpha = slice.color().w();
    }

    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        device.draws.add(label + ": " + indexCount + " indices of " + vertexBuffer.label()
                + " with " + (sampler != null ? sampler.label() : "no texture") + ", alpha " + alpha);
        if (sampler == null || sampler.image() == null) return;
        class_1011 src = sampler.image();
        class_1011 dst = colorTarget.image();
        int w = dst.method_4307(), h = dst.method_4323() / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = src.method_61940(x * src.method_4307() / w, y * src.method_4323() / h);
                int a = Math.round((argb >>> 24) * alpha);
                dst.blend(x, y, (a << 24) | (argb & 0xFFFFFF));
            }
        }
    }

    @Override
    public void close() {
    }
}
