// Stand-in for Fabric API; not the real Fabric API.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Only two events exist; Fabric API also has SERVER_STARTING and SERVER_STOPPED.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(listeners -> server -> {
        for (ServerStarted listener : listeners) listener.onServerStarted(server);
    });
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(listeners -> server -> {
        for (ServerStopping listener : listeners) listener.onServerStopping(server);
    });

    private ServerLifecycleEvents() {
    }

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
