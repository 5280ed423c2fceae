// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Status effects. */
public final class class_1294 {
    /**
     * Each effect here is only a name, while Minecraft's status effects also carry a category, a
     * colour and attribute modifiers.
     */
    public static final class_1294 field_5909 = new class_1294("slowness");
    public static final class_1294 field_5902 = new class_1294("levitation");
    public static final class_1294 field_5905 = new class_1294("invisibility");
    public static final class_1294 field_5906 = new class_1294("slow_falling");
    public static final class_1294 field_5907 = new class_1294("resistance");
    public static final class_1294 field_5924 = new class_1294("regeneration");
    public static final class_1294 field_5925 = new class_1294("night_vision");
    public static final class_1294 field_38092 = new class_1294("darkness");

    private final String name;

    private class_1294(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
