// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

/** The client, holding the integrated server it plays on. */
public class class_310 {
    private static class_310 instance;

    /** The local player (in the stand-in, the server's player object itself). */
    public class_3222 field_1724;
    public class_1937 field_1687;
    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    private final MinecraftServer server;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_276 framebuffer = new class_276(320, 180);
    private final class_1060 textureManager = new class_1060();
    private final class_1144 soundManager;
    public final class_757 gameRenderer;
    private volatile boolean running = true;

    public class_310(File runDirectory, MinecraftServer server) {
        instance = this;
        this.field_1697 = runDirectory;
        this.server = server;
        this.gameRenderer = new class_757(this);
        class_1144 sound = null;
        try {
            sound = new class_1144();
        } catch (RuntimeException | LinkageError e) {
            server.log("Sound is off: " + e.getMessage());
        }
        this.soundManager = sound;
    }

    public static class_310 method_1551() { return instance; }
    public class_1144 method_1483() { return soundManager; }
    public class_276 method_1522() { return framebuffer; }
    public class_1060 method_1531() { return textureManager; }
    public MinecraftServer getServer() { return server; }

    /** Queues a task for the client thread's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The game loop: 20 times a second, one server tick, one client tick and one frame. */
    public void method_1514() {
        while (running) {
            long start = System.nanoTime();
            runTick();
            long left = 50 - (System.nanoTime() - start) / 1_000_000;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void runTick() {
        server.tick();
        tick();
        gameRenderer.method_3192(1.0f);
    }

    /** Queued tasks, END_CLIENT_TICK, then the listener follows the player. */
    public void tick() {
        runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (soundManager != null && field_1724 != null) {
            soundManager.setListener(field_1724.method_23317(), field_1724.method_23318(), field_1724.method_23321());
        }
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void stop() {
        running = false;
    }

    /** Leaves the server: DISCONNECT, then the tasks it queued. */
    public void disconnect() {
        Object handler = field_1724 != null ? field_1724.field_13987 : null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        runTasks();
        field_1724 = null;
        field_1687 = null;
    }

    public void close() {
        if (soundManager != null) soundManager.close();
    }
}
