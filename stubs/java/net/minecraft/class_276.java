// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

/** The framebuffer: a colour image and a depth attachment. */
public class class_276 {
    private final GpuTextureView color;
    private final GpuTextureView depth;

    public class_276(int width, int height) {
        this.color = new GpuTextureView("Main / Color", new class_1011(width, height, false));
        this.depth = new GpuTextureView("Main / Depth", null);
    }

    public GpuTextureView method_71639() { return color; }
    public GpuTextureView method_71640() { return depth; }

    public class_1011 image() {
        return color.image();
    }
}
