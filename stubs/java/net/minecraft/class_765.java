// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Lightmap: updated once a frame. */
public class class_765 {
    private int updates;

    public void method_3313() {
        updates++;
    }

    public int getUpdates() {
        return updates;
    }
}
