// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.blaze3d.textures.GpuTextureView;

/** A texture backed by an image in memory. */
public class class_1043 implements AutoCloseable {
    private final class_1011 image;
    private GpuTextureView view;

    public class_1043(Supplier<String> label, class_1011 image) {
        this.image = image;
        this.view = new GpuTextureView(label.get(), image);
    }

    public GpuTextureView method_71659() { return view; }
    public class_1011 image() { return image; }

    @Override
    public void close() {
        image.close();
        view = null;
    }
}
