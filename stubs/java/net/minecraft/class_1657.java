// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Player. */
public abstract class class_1657 extends class_1309 {
    /** Experience level. */
    public int field_7520;
    private final class_1702 hungerManager = new class_1702();

    protected class_1657(class_1299<?> type, class_3218 world) {
        super(type, world);
    }

    public class_1702 method_7344() {
        return hungerManager;
    }
}
