// Stand-in for Fabric API; not the real Fabric API.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Sends payloads to players; a player whose client is this process's client gets them decoded. */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** True when the player's client registered a receiver for the id. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player.field_13987.hasMod() && ClientPlayNetworking.hasReceiver(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void send(class_3222 player, T payload) {
        class_8710.class_9154<T> id = (class_8710.class_9154<T>) payload.method_56479();
        class_9139<? super class_9129, T> codec = PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id.id() + " is not registered");
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        if (player.field_13987.client() != null && canSend(player, id)) {
            ClientPlayNetworking.receive(player.field_13987.client(), id, codec.decode(buf));
        }
        buf.release();
    }
}
