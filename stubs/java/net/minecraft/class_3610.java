// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Fluid state; the stand-in world holds no fluids, so every block's is empty. */
public class class_3610 {
    public static final class_3610 EMPTY = new class_3610();

    public boolean method_15769() {
        return this == EMPTY;
    }
}
