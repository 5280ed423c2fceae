// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import org.joml.Matrix4f;

/** What a player model is drawn from, and the pose it was drawn with. */
public class class_10055 {
    public final String name;
    public Matrix4f pose;

    public class_10055(String name) {
        this.name = name;
    }
}
