// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Player model renderer. */
public class class_1007 {
    /** Turns the model to the body's yaw. */
    public void method_4212(class_10055 state, class_4587 matrices, float bodyYaw, float baseHeight) {
        matrices.pose.rotateY((float) Math.toRadians(180f - bodyYaw));
    }
}
