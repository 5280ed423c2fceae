// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** One pass of the frame graph. */
public class class_9916 {
    private final String name;
    private Runnable renderer = () -> { };

    class_9916(String name) {
        this.name = name;
    }

    /** Declares that the pass writes the resource; returns its handle for later passes. */
    public <T> T method_61933(T handle) {
        return handle;
    }

    public void method_61929(Runnable renderer) {
        this.renderer = renderer;
    }

    public String name() { return name; }

    void run() {
        renderer.run();
    }
}
