// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** Packet buffer over a Netty ByteBuf; byte arrays carry a length prefix. */
public class class_9129 {
    private final ByteBuf buf;

    public class_9129(ByteBuf buf) {
        this.buf = buf;
    }

    public float readFloat() { return buf.readFloat(); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public int readInt() { return buf.readInt(); }
    public class_9129 method_52941(float value) { buf.writeFloat(value); return this; }
    public class_9129 method_52964(boolean value) { buf.writeBoolean(value); return this; }
    public class_9129 method_53002(int value) { buf.writeInt(value); return this; }

    public byte[] method_10795() {
        byte[] bytes = new byte[buf.readInt()];
        buf.readBytes(bytes);
        return bytes;
    }

    public class_9129 method_10813(byte[] bytes) {
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public void release() {
        buf.release();
    }
}
