// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * Game renderer: one frame is the camera, the lightmap, the frame graph (sky and added passes),
 * the player models, then the HUD.
 */
public class class_757 {
    private final class_310 client;
    public final class_4184 camera = new class_4184();
    public final class_765 lightmap = new class_765();
    public final class_1007 playerRenderer = new class_1007();
    private final class_761 worldRenderer;
    /** What the last frame drew. */
    public List<String> lastPasses = List.of();
    public List<class_10055> lastPlayers = List.of();
    public class_332 lastHud;

    public class_757(class_310 client) {
        this.client = client;
        this.worldRenderer = new class_761(client.method_1522());
    }

    public void method_3192(float tickProgress) {
        RenderSystem.getDevice().draws.clear();
        class_3222 player = client.field_1724;
        if (player != null) camera.method_19321(player);
        lightmap.method_3313();
        class_9909 frameGraph = new class_9909();
        worldRenderer.method_62200(frameGraph, camera, new GpuBufferSlice("Fog", null));
        frameGraph.run();
        lastPasses = frameGraph.passNames();
        List<class_10055> players = new ArrayList<>();
        if (client.field_1687 instanceof class_3218 world) {
            for (class_3222 p : world.method_18456()) {
                class_10055 state = new class_10055(p.method_5477().getString());
                class_4587 matrices = new class_4587();
                playerRenderer.method_4212(state, matrices, p.method_36454(), 1.8f);
                state.pose = matrices.pose;
                players.add(state);
            }
        }
        lastPlayers = players;
        lastHud = new class_332(client.method_1522());
        HudRenderCallback.EVENT.invoker().onHudRender(lastHud, tickProgress);
    }
}
