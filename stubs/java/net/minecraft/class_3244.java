// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** A player's connection on the server side. */
public class class_3244 {
    public class_3222 field_14140;
    private final MinecraftServer server;
    private final class_310 client;
    private final boolean modded;

    /**
     * client is this process's client when the player is its player, else null; modded tells
     * whether the player's client has the mod installed.
     */
    public class_3244(MinecraftServer server, class_3222 player, class_310 client, boolean modded) {
        this.server = server;
        this.field_14140 = player;
        this.client = client;
        this.modded = modded;
    }

    public class_3222 method_32311() { return field_14140; }
    public class_310 client() { return client; }
    public boolean hasMod() { return modded; }

    public void method_52396(class_2561 reason) {
        server.disconnect(field_14140, reason);
    }

    /** A chat message from this player, sent to every player. */
    public void method_44155(class_7471 message) {
        class_2561 line = class_2561.method_43470("<" + field_14140.method_5477().getString() + "> " + message.content().getString());
        for (class_3222 player : server.method_3760().method_14571()) player.method_7353(line, false);
    }
}
