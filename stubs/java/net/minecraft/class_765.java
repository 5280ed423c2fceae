// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Lightmap: updated once a frame (the stand-in has no light levels to compute). */
public class class_765 {
    public void method_3313() {
    }
}
