// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;

    private final String label;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, ByteBuffer data) {
        this.label = label;
        this.data = data;
    }

    public String label() { return label; }
    public ByteBuffer data() { return data; }
    public boolean isClosed() { return closed; }

    @Override
    public void close() {
        closed = true;
    }
}
