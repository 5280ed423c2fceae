// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Map colour, by id. */
public class class_3620 {
    public final int field_16011;

    public class_3620(int id) {
        this.field_16011 = id;
    }
}
