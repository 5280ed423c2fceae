// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Rotation axes. */
public final class class_7833 {
    public static final class_7833 field_40714 = new class_7833(1, 0, 0);
    public static final class_7833 field_40718 = new class_7833(0, 0, 1);

    private final Vector3f axis;

    private class_7833(float x, float y, float z) {
        this.axis = new Vector3f(x, y, z);
    }

    public Quaternionf rotationDegrees(float degrees) {
        return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), axis);
    }
}
