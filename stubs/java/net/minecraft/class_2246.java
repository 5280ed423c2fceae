// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Blocks (map colour ids are the stand-in's own). */
public final class class_2246 {
    public static final class_2680 field_10124 = new class_2680("air", 0, false);
    public static final class_2680 field_9987 = new class_2680("bedrock", 11, true);
    public static final class_2680 field_10566 = new class_2680("dirt", 10, true);
    public static final class_2680 field_10219 = new class_2680("grass_block", 1, true);
    public static final class_2680 field_10033 = new class_2680("glass", 2, false);
    public static final class_2680 field_10285 = new class_2680("glass_pane", 3, false);
    public static final class_2680 field_10295 = new class_2680("ice", 5, true);
    public static final class_2680 field_10495 = new class_2680("flower_pot", 4, false);

    private class_2246() {
    }
}
