// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static GpuBufferSlice shaderFog;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() { return DEVICE; }
    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    public static DynamicUniforms getDynamicUniforms() { return DYNAMIC_UNIFORMS; }
    public static void setShaderFog(GpuBufferSlice fog) { shaderFog = fog; }

    public static void bindDefaultUniforms(RenderPass pass) {
        pass.setUniform("Fog", shaderFog);
    }

    /**
     * Ignores the mode; Minecraft keeps one shared index buffer per draw mode.
     */
    public static class_5590 getSequentialBuffer(VertexFormat.class_5596 mode) {
        return new class_5590();
    }

    /** Index buffer drawing quads as two triangles each. */
    public static final class class_5590 {
        public GpuBuffer method_68274(int indexCount) {
            return new GpuBuffer("Sequential indices (" + indexCount + ")");
        }

        public VertexFormat.class_5595 method_31924() {
            return VertexFormat.class_5595.field_27373;
        }
    }

    /** Per-draw transforms and colour multiplier. */
    public static final class DynamicUniforms {
        public GpuBufferSlice method_71106(Matrix4fc modelView, Vector4fc color, Vector3fc modelOffset,
                                           Matrix4fc textureMatrix, float lineWidth) {
            // Keeps only the colour, unlike Minecraft, which also writes the matrices, offset and
            // line width to a GPU buffer.
            return new GpuBufferSlice("DynamicTransforms", new Vector4f(color));
        }
    }
}
