// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    /** Draw mode. */
    public enum class_5596 {
        field_27382
    }

    /** Index type. */
    public enum class_5595 {
        field_27373
    }
}
