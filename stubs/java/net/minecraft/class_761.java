// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

/** World renderer: adds the sky pass, which clears the main framebuffer to the sky colour. */
public class class_761 {
    public static final int SKY_COLOR = 0xFF78A7FF;

    private class_9960 field_53081;

    public class_761(class_276 framebuffer) {
        this.field_53081 = new class_9960(framebuffer);
    }

    public void method_62200(class_9909 frameGraphBuilder, class_4184 camera, GpuBufferSlice fogBuffer) {
        class_9916 pass = frameGraphBuilder.method_61911("sky");
        field_53081.field_53091 = pass.method_61933(field_53081.field_53091);
        class_276 target = field_53081.field_53091;
        pass.method_61929(() -> target.image().fill(SKY_COLOR));
    }
}
