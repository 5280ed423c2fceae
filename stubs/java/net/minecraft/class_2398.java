// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Particle types. */
public final class class_2398 {
    public static final class_2398 field_11207 = new class_2398("cloud");

    private final String name;

    private class_2398(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
