// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.textures;

import net.minecraft.class_1011;

/** A view of a texture: its label and, for colour textures, the image it holds. */
public record GpuTextureView(String label, class_1011 image) {
}
