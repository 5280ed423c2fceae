// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.buffers;

import org.joml.Vector4fc;

/** Uniform data: a label and, for dynamic transforms, the colour multiplier. */
public record GpuBufferSlice(String label, Vector4fc color) {
}
