// Stand-in for Fabric API; not the real Fabric API.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;
import net.minecraft.class_8710;

/** The client's payload receivers, one per id. */
public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id);
    }

    /** Hands a decoded payload to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_310 client, class_8710.class_9154<T> id, T payload) {
        ((PlayPayloadHandler<T>) RECEIVERS.get(id)).receive(payload, () -> client);
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Gives only the client here; Fabric API's context also offers the player and a response
     * sender.
     */
    public interface Context {
        class_310 client();
    }
}
