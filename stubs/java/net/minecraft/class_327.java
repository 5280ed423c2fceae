// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Text renderer: a fixed 6-pixel advance per character. */
public class class_327 {
    public static final int ADVANCE = 6;

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }
}
