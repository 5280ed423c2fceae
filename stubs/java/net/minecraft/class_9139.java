// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Packet codec: writes a value into a buffer and reads it back. */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
