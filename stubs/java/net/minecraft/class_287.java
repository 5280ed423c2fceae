// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Buffer builder: writes transformed positions and texture coordinates. */
public class class_287 {
    private final class_9799 allocator;

    public class_287(class_9799 allocator, VertexFormat.class_5596 mode, VertexFormat format) {
        this.allocator = allocator;
    }

    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(new Vector3f(x, y, z));
        allocator.buffer.putFloat(v.x).putFloat(v.y).putFloat(v.z);
        return this;
    }

    public class_287 method_22913(float u, float v) {
        allocator.buffer.putFloat(u).putFloat(v);
        return this;
    }

    public class_9801 method_60800() {
        return new class_9801(allocator.buffer.duplicate().flip());
    }
}
