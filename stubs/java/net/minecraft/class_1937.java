// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** World: the keys of the dimensions. */
public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 = new class_5321<>(class_2960.method_60655("minecraft", "the_nether"));
}
