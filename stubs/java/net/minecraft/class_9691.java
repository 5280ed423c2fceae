// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** An entity kind that gravity never moves; the stand-in spawns none. */
public abstract class class_9691 extends class_1297 {
    protected class_9691(class_1299<?> type, class_3218 world) {
        super(type, world);
    }
}
