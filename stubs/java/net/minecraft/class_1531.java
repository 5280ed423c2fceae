// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** An entity kind that gravity never moves; the stand-in spawns none. */
public abstract class class_1531 extends class_1297 {
    protected class_1531(class_1299<?> type, class_3218 world) {
        super(type, world);
    }
}
