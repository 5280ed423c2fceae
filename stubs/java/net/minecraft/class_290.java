// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

/** Vertex formats. */
public final class class_290 {
    /** Position (3 floats) and texture (2 floats). */
    public static final VertexFormat field_1585 = new VertexFormat(20);

    private class_290() {
    }
}
