// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Heightmap. */
public final class class_2902 {
    private class_2902() {
    }

    public enum class_2903 {
        field_13202
    }
}
