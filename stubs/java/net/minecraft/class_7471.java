// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** A chat message sent by a player. */
public record class_7471(class_2561 content) {
}
