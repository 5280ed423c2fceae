// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/** Matrix stack (the stand-in keeps its top matrix only). */
public class class_4587 {
    public final Matrix4f pose = new Matrix4f();

    public void method_22907(Quaternionfc rotation) {
        pose.rotate(rotation);
    }
}
