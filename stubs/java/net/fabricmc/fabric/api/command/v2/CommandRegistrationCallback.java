// Stand-in for Fabric API; not the real Fabric API.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

/** Called when the server builds its command tree. */
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback listener : listeners) listener.register(dispatcher, registryAccess, environment);
    });

    /** registryAccess is unused by the mod; the stand-in passes the server. */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, class_2170.class_5364 environment);
}
