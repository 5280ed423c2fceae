// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Spawn reason. */
public enum class_3730 {
    field_16462
}
