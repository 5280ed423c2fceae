// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Block state; in the stand-in each block has a single state, which stands for the block too. */
public class class_2680 {
    private final String name;
    private final class_3620 mapColor;
    private final boolean solid;

    public class_2680(String name, int mapColorId, boolean solid) {
        this.name = name;
        this.mapColor = new class_3620(mapColorId);
        this.solid = solid;
    }

    public boolean method_26215() { return mapColor.field_16011 == 0 && !solid; }
    public boolean method_27852(class_2680 block) { return this == block; }
    public class_3620 method_26205(class_3218 world, class_2338 pos) { return mapColor; }
    public class_3610 method_26227() { return class_3610.EMPTY; }
    public boolean method_26212(class_3218 world, class_2338 pos) { return solid; }

    @Override
    public String toString() {
        return name;
    }
}
