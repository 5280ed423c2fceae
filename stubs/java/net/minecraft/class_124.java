// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Text formatting. */
public enum class_124 {
    field_1054("yellow"),
    field_1060("green"),
    field_1061("red"),
    field_1065("gold"),
    field_1067("bold"),
    field_1080("gray");

    private final String label;

    class_124(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
