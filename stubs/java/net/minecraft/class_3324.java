// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The players online. */
public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }
}
