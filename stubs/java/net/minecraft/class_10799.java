// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** Render pipelines. */
public final class class_10799 {
    public static final RenderPipeline field_56878 = new RenderPipeline("minecraft:pipeline/position_tex_color_celestial");

    private class_10799() {
    }
}
