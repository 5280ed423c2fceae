// Stand-in for the game's start (Minecraft is not served by any registry here); not the real game.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.loader.ModLoader;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_7471;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the game with the mods on the class path: an integrated server with a flat overworld,
 * the named players (the first is this process's client's player; a name written "vanilla:NAME"
 * joins with a client that lacks the mod), then 20 ticks a second until the end of input.
 * A terminal line starting with "/" is a command of the local player (an operator), any other
 * line is that player's chat message.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Path runDir = Path.of("").toAbsolutePath();
        List<String> players = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--runDir")) runDir = Path.of(args[++i]).toAbsolutePath();
            else players.add(args[i]);
        }
        if (players.isEmpty()) players.add("Player");
        class_310 client = start(runDir, System.out, players);
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String l = line;
                    client.execute(() -> handleLine(client, l));
                }
            } catch (IOException ignored) {
                // End of input as well.
            }
            client.execute(client::stop);
        }, "Terminal");
        input.setDaemon(true);
        input.start();
        client.method_1514();
        stop(client);
        System.exit(0);
    }

    /** Loads the mods, starts the server and lets the players join. */
    public static class_310 start(Path runDir, PrintStream out, List<String> players) {
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer(runDir, out);
        class_310 client = new class_310(runDir.toFile(), server);
        registerCommands(server, client);
        server.start();
        class_3218 world = server.method_30002();
        class_1309 pig = class_1299.field_6093.method_5883(world, class_3730.field_16462);
        pig.method_5808(4.5, 4, 0.5, 0f, 0f);
        world.method_8649(pig);
        for (int i = 0; i < players.size(); i++) join(server, i == 0 ? client : null, players.get(i));
        return client;
    }

    /** SERVER_STOPPING, then the client leaves. */
    public static void stop(class_310 client) {
        client.getServer().stop();
        client.disconnect();
        client.close();
    }

    private static void join(MinecraftServer server, class_310 client, String name) {
        boolean vanilla = name.startsWith("vanilla:");
        server.join(vanilla ? name.substring("vanilla:".length()) : name, client, !vanilla);
    }

    public static void handleLine(class_310 client, String line) {
        class_3222 player = client.field_1724;
        if (player == null) {
            client.stop();
        } else if (line.startsWith("/")) {
            client.getServer().runCommand(new class_2168(client.getServer(), player, 4), line.substring(1));
        } else if (!line.isBlank()) {
            player.field_13987.method_44155(new class_7471(class_2561.method_43470(line)));
        }
    }

    /** The stand-in's own commands: state, join NAME (or vanilla:NAME) and stop. */
    private static void registerCommands(MinecraftServer server, class_310 client) {
        server.getCommandDispatcher().register(class_2170.method_9247("state")
                .executes(ctx -> printState(server, client)));
        server.getCommandDispatcher().register(class_2170.method_9247("join")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> {
                            join(server, null, StringArgumentType.getString(ctx, "name"));
                            return 1;
                        })));
        server.getCommandDispatcher().register(class_2170.method_9247("stop")
                .requires(source -> source.method_9259(4))
                .executes(ctx -> {
                    client.stop();
                    return 1;
                }));
    }

    /** Prints the game state that the mod changes. */
    public static int printState(MinecraftServer server, class_310 client) {
        for (class_3218 world : server.method_3738()) {
            server.log(String.format("world %s: time of day %d, %s, %d blocks broken, %d particles",
                    world.method_27983().id(), world.method_8532(),
                    world.method_8546() ? "thunder" : world.method_8419() ? "rain" : "clear",
                    world.getBlocksBroken(), world.getParticles()));
            for (class_1297 e : world.method_27909()) {
                String where = String.format("at %.2f %.2f %.2f, velocity %.3f %.3f %.3f", e.method_23317(), e.method_23318(),
                        e.method_23321(), e.velocity.x, e.velocity.y, e.velocity.z);
                if (e instanceof class_3222 p) {
                    server.log(String.format("player %s %s, health %.1f, effects [%s]%s", p.method_5477().getString(), where,
                            p.method_6032(), p.getEffects().stream().map(class_1293::toString).collect(Collectors.joining(", ")),
                            p.isInvisible() ? ", invisible" : ""));
                } else {
                    server.log(String.format("entity %s \"%s\" tags %s, age %d %s%s%s", e.getType(), e.method_5477().getString(),
                            e.method_5752(), e.field_6012, where, e.isGlowing() ? ", glowing" : "",
                            e instanceof class_1309 l && !l.getEffects().isEmpty() ? ", effects " + l.getEffects() : ""));
                }
            }
        }
        server.log(String.format("camera: yaw %.2f, pitch %.2f", client.gameRenderer.camera.getYaw(), client.gameRenderer.camera.getPitch()));
        return 1;
    }
}
