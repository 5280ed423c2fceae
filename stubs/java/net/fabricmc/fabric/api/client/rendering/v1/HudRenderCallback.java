// Stand-in for Fabric API; not the real Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

/** Called at the end of each frame to draw over the world. */
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (drawContext, tickCounter) -> {
        for (HudRenderCallback listener : listeners) listener.onHudRender(drawContext, tickCounter);
    });

    /** tickCounter is unused by the mod; the stand-in passes the frame's tick progress. */
    void onHudRender(class_332 drawContext, float tickCounter);
}
