// Stand-in for Fabric API; not the real Fabric API.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) -> {
        for (Join listener : listeners) listener.onPlayReady(handler, sender, server);
    });

    private ServerPlayConnectionEvents() {
    }

    public interface Join {
        /** sender is unused by the mod; the stand-in passes the player's network handler. */
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }
}
