// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.systems;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import com.mojang.blaze3d.buffers.GpuBuffer;

public class GpuDevice {
    /** One line per draw call of the current frame. */
    public final List<String> draws = new CopyOnWriteArrayList<>();

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GpuBuffer(label.get());
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }
}
