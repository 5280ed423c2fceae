// Stand-in for Minecraft's blaze3d (not served by any registry here): records what is drawn, without a GPU.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
