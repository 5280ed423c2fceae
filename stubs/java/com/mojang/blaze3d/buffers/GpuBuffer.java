// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.buffers;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;

    private final String label;

    public GpuBuffer(String label) {
        this.label = label;
    }

    public String label() { return label; }

    @Override
    public void close() {
    }
}
