// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Buffer allocator. */
public class class_9799 implements AutoCloseable {
    final ByteBuffer buffer;

    private class_9799(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    public static class_9799 method_72201(int size) {
        return new class_9799(size);
    }

    @Override
    public void close() {
        buffer.clear();
    }
}
