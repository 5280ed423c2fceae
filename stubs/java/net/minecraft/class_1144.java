// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

/** Sound manager: opens the default OpenAL device and makes its context current. */
public class class_1144 implements AutoCloseable {
    private final long device;
    private final long context;

    public class_1144() {
        device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) throw new IllegalStateException("No OpenAL device");
        ALCCapabilities capabilities = ALC.createCapabilities(device);
        context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(capabilities);
    }

    /** Moves the listener to where the player hears from. */
    public void setListener(double x, double y, double z) {
        AL10.alListener3f(AL10.AL_POSITION, (float) x, (float) y, (float) z);
    }

    @Override
    public void close() {
        ALC10.alcMakeContextCurrent(0L);
        ALC10.alcDestroyContext(context);
        ALC10.alcCloseDevice(device);
    }
}
