// Stand-in for Fabric API; not the real Fabric API.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Only END_SERVER_TICK exists; Fabric API also offers START_SERVER_TICK.
 */
public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
        for (EndTick listener : listeners) listener.onEndTick(server);
    });

    private ServerTickEvents() {
    }

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
