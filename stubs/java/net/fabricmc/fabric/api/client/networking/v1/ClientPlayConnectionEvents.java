// Stand-in for Fabric API; not the real Fabric API.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, client) -> {
        for (Disconnect listener : listeners) listener.onPlayDisconnect(handler, client);
    });

    private ClientPlayConnectionEvents() {
    }

    public interface Disconnect {
        /** handler is unused by the mod; the stand-in passes the local player's network handler. */
        void onPlayDisconnect(Object handler, class_310 client);
    }
}
