// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Sound events. */
public final class class_3417 {
    public static final class_3417 field_17484 = new class_3417("ui.camera_shutter");

    private final String name;

    private class_3417(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
