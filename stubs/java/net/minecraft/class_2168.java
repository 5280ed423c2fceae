// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Who runs a command: a player (or the console when player is null) with a permission level. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public boolean method_9259(int required) { return level >= required; }
    public MinecraftServer method_9211() { return server; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    public void method_9213(class_2561 message) {
        send(class_2561.method_43470(message.getString()).method_27692(class_124.field_1061));
    }

    private void send(class_2561 message) {
        if (player != null) player.method_7353(message, false);
        else server.log(message.getString());
    }
}
