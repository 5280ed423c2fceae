// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Hunger manager. */
public class class_1702 {
    private int foodLevel = 20;

    public int method_7586() {
        return foodLevel;
    }
}
