// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

/**
 * Server player. In the stand-in the local client's player is this same object (one process, no
 * network between client and integrated server).
 */
public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final String name;
    public class_3244 field_13987;
    /** Chat and action-bar lines this player was sent, as printed. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** Sounds played to this player. */
    public final List<String> sounds = new CopyOnWriteArrayList<>();

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(class_1299.field_6097, world);
        this.server = server;
        this.name = name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        String line = "[" + name + (overlay ? ", action bar] " : "] ") + message.getString();
        messages.add(line);
        server.log(line);
    }

    public void method_5783(class_3417 sound, float volume, float pitch) {
        sounds.add(sound.toString());
    }

    /** True while the player is a spectator; the stand-in has no game modes, so never. */
    public boolean method_68878() {
        return false;
    }
}
