// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Silverfish. */
public class class_1614 extends class_1309 {
    public class_1614(class_1299<?> type, class_3218 world) {
        super(type, world);
    }
}
