// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.nio.ByteBuffer;

/** A built vertex buffer. */
public class class_9801 implements AutoCloseable {
    private final ByteBuffer buffer;

    class_9801(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer method_60818() {
        return buffer;
    }

    @Override
    public void close() {
    }
}
