// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Registry key. */
public record class_5321<T>(class_2960 id) {
}
