// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** The frame's framebuffers: the main one. */
public class class_9960 {
    public class_276 field_53091;

    public class_9960(class_276 main) {
        this.field_53091 = main;
    }
}
