// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Frame graph: the frame's passes, run in the order they were added. */
public class class_9909 {
    private final List<class_9916> passes = new ArrayList<>();

    public class_9916 method_61911(String name) {
        class_9916 pass = new class_9916(name);
        passes.add(pass);
        return pass;
    }

    public List<String> passNames() {
        return passes.stream().map(class_9916::name).toList();
    }

    public void run() {
        for (class_9916 pass : passes) pass.run();
    }
}
