// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;

/** The (integrated) server: run directory, worlds, players, commands and the tick. */
public class MinecraftServer {
    private final Path runDirectory;
    private final PrintStream out;
    private final Collection<class_3218> worlds = new ArrayList<>();
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /** Status effects of players who left, by name: kept with the player's data until they join again. */
    private final Map<String, Collection<class_1293>> savedEffects = new HashMap<>();
    private int ticks;

    public MinecraftServer(Path runDirectory, PrintStream out) {
        this.runDirectory = runDirectory;
        this.out = out;
    }

    public Path method_3831() { return runDirectory; }
    public Iterable<class_3218> method_3738() { return worlds; }
    public class_3324 method_3760() { return playerManager; }
    public int method_3780() { return ticks; }
    public CommandDispatcher<class_2168> getCommandDispatcher() { return dispatcher; }

    public class_3218 method_30002() {
        for (class_3218 world : worlds) if (world.method_27983() == class_1937.field_25179) return world;
        return null;
    }

    /** Queues a task for the server thread's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void log(String line) {
        out.println(line);
    }

    /** Commands registered, the world loaded, then SERVER_STARTED. */
    public void start() {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, this, class_2170.class_5364.field_25421);
        method_3735();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Loads the world. */
    public void method_3735() {
        worlds.add(new class_3218(class_1937.field_25179));
    }

    /** Queued tasks, END_SERVER_TICK, then the worlds' time and entities. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (class_3218 world : worlds) world.tick();
        ticks++;
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    /**
     * A player joins the overworld at its spawn. client is this process's client when the player
     * is its player; modded tells whether the player's client has the mod.
     */
    public class_3222 join(String name, class_310 client, boolean modded) {
        class_3218 world = method_30002();
        class_3222 player = new class_3222(this, world, name);
        player.method_5808(0.5, world.method_8624(net.minecraft.class_2902.class_2903.field_13202, 0, 0), 0.5, 0f, 0f);
        Collection<class_1293> effects = savedEffects.remove(name);
        if (effects != null) effects.forEach(player::method_6092);
        player.field_13987 = new class_3244(this, player, client, modded);
        playerManager.method_14571().add(player);
        world.method_8649(player);
        if (client != null) {
            client.field_1724 = player;
            client.field_1687 = world;
        }
        log(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, player.field_13987, this);
        return player;
    }

    public void disconnect(class_3222 player, class_2561 reason) {
        if (!playerManager.method_14571().remove(player)) return;
        for (class_3218 world : worlds) world.removeEntity(player);
        savedEffects.put(player.method_5477().getString(), new ArrayList<>(player.getEffects()));
        log(player.method_5477().getString() + " was disconnected: " + reason.getString());
        class_310 client = player.field_13987.client();
        if (client != null) client.disconnect();
    }

    /** Runs a command line (without the slash); errors go to the source. */
    public int runCommand(class_2168 source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }
}
