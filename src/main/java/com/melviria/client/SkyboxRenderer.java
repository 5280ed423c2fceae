/*
 * Decodes encoded image bytes into a texture, fades its edges on the CPU, and draws it on a flat
 * square 100 units above the origin. Each updateTexture call replaces the single texture
 * registered under one fixed ID and builds the shared vertex buffer once. shouldRender and render
 * read the frame timestamps that updateTexture records to drive a fade-in from the first frame and
 * a fade-out after frames stop. cleanup frees everything and zeroes the timestamps, so the next
 * frame starts the fade-in over.
 */
package com.melviria.client;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws the camera-captured image onto a horizontal quad in the sky.
 *
 * Features:
 * - the image is drawn at up to 85% opacity
 * - radial vignette applied on CPU to fade content toward the image edges
 *   (so the quad's edges blend into the sky)
 * - intro fade-in on first frame, outro fade-out on data timeout
 */
@Environment(EnvType.CLIENT)
public class SkyboxRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MelviRia-Skybox");

    /**
     * The same ID is used to unregister the previous texture and to register its replacement, so
     * only one camera texture is registered at a time.
     */
    private static final class_2960 CAMERA_TEXTURE_ID = class_2960.method_60655("melviria", "camera_sky");

    private static class_1043 cameraTexture = null;
    private static boolean textureRegistered = false;
    private static int frameCount = 0;

    private static GpuBuffer quadBuffer = null;
    /**
     * Created once at class load and shared by every render call; render asks it for a 6-index
     * buffer for the 4-vertex quad.
     */
    private static final RenderSystem.class_5590 INDEX_BUFFER =
            RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);

    /**
     * Zero means no frame since start or the last cleanup; shouldRender treats that as nothing to
     * draw.
     */
    private static long lastFrameTimeMs = 0;
    /**
     * Frames stay at full opacity for 500 ms after the last update, then fade over 1500 ms, so
     * drawing stops 2000 ms after the last frame.
     */
    private static final long FADE_START_MS = 500;
    private static final long FADE_DURATION_MS = 1500;

    // ----- Intro fade-in -----
    private static long firstFrameTimeMs = 0;
    /**
     * Opacity ramps linearly from 0 to full over the first second after firstFrameTimeMs.
     */
    private static final long FADE_IN_MS = 1000;

    public static void updateTexture(byte[] imageData) {
        // A null or empty payload tears down the texture and the quad as well as the timestamps.
        if (imageData == null || imageData.length == 0) {
            cleanup();
            return;
        }

        ByteBuffer inputBuf = null;
        ByteBuffer pixels = null;

        try {
            // STB reads from a native buffer, so the Java array is copied off-heap; the finally
            // block frees it on every path, including the early return on a failed decode.
            inputBuf = MemoryUtil.memAlloc(imageData.length);
            inputBuf.put(imageData);
            inputBuf.flip();

            int width;
            int height;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                IntBuffer wBuf = stack.mallocInt(1);
                IntBuffer hBuf = stack.mallocInt(1);
                IntBuffer compBuf = stack.mallocInt(1);

                // Forcing 4 components makes every pixel RGBA regardless of the source format,
                // which the loop below relies on.
                pixels = STBImage.stbi_load_from_memory(inputBuf, wBuf, hBuf, compBuf, 4);
                if (pixels == null) {
                    LOGGER.error("[SkyboxRenderer] STB decode failed: {}",
                            STBImage.stbi_failure_reason());
                    return;
                }

                width = wBuf.get(0);
                height = hBuf.get(0);
            }

            class_1011 image = new class_1011(width, height, false);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rows are packed tightly at 4 bytes per pixel: with width 4, pixel (2,1)
                    // starts at (1*4+2)*4 = 24.
                    int idx = (y * width + x) * 4;
                    int r = pixels.get(idx) & 0xFF;
                    int g = pixels.get(idx + 1) & 0xFF;
                    int b = pixels.get(idx + 2) & 0xFF;
                    int a = pixels.get(idx + 3) & 0xFF;

                    // Bytes are masked to 0..255 and repacked as ARGB.
                    image.method_61941(x, y, (a << 24) | (r << 16) | (g << 8) | b);
                }
            }

            // Apply radial vignette in-place before uploading to GPU.
            // Pixels near center keep their alpha; at the edges they fade
            // to transparent so the quad's edges blend into the sky.
            applyVignette(image);

            frameCount++;
            lastFrameTimeMs = System.currentTimeMillis();
            // Only the first frame after start or cleanup sets this, so later frames do not
            // restart the fade-in.
            if (firstFrameTimeMs == 0) {
                firstFrameTimeMs = lastFrameTimeMs;
            }

            // Logs frames 1 to 3 and then every 50th frame.
            if (frameCount <= 3 || frameCount % 50 == 0) {
                LOGGER.info("[SkyboxRenderer] updateTexture frame #{} — {} bytes, image {}x{}",
                        frameCount, imageData.length, width, height);
            }

            // The old texture is closed and unregistered before the new one is registered under
            // the same ID.
            if (cameraTexture != null) {
                cameraTexture.close();
                cameraTexture = null;
            }
            if (textureRegistered) {
                class_310.method_1551().method_1531()
                        .method_4615(CAMERA_TEXTURE_ID);
                textureRegistered = false;
            }

            cameraTexture = new class_1043(
                    () -> "MelviRia Camera Sky", image);

            class_310.method_1551().method_1531()
                    .method_4616(CAMERA_TEXTURE_ID, cameraTexture);
            textureRegistered = true;

            // The quad geometry never changes, so it is built once and reused until cleanup frees
            // it.
            if (quadBuffer == null) {
                buildQuadBuffer();
            }

        } catch (Exception e) {
            // Only the message is logged; the frame is dropped and the previous state is used.
            LOGGER.error("[SkyboxRenderer] Failed to decode camera frame: {}",
                    e.getMessage());
        } finally {
            if (pixels != null)
                STBImage.stbi_image_free(pixels);
            if (inputBuf != null)
                MemoryUtil.memFree(inputBuf);
        }
    }

    /**
     * Applies a radial vignette to the image (scales alpha and colour together).
     * Pixels within the inner region keep their values; they fade to transparent
     * toward the edges using smoothstep for a natural cloud-like falloff.
     *
     * @param image the texture to modify in-place
     */
    private static void applyVignette(class_1011 image) {
        int w = image.method_4307();
        int h = image.method_4323();
        // Distances are normalized by the half-width and half-height separately, so the edge
        // midpoints sit at distance 1 and the corners at about 1.41, which fade to zero.
        float cx = w / 2.0f;
        float cy = h / 2.0f;
        // Inner radius — inside 40% of the half-size is fully opaque, fully transparent from radius 1 outward
        float innerR = 0.40f;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x - cx) / cx;
                float dy = (y - cy) / cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);

                float fade = 1.0f;
                if (dist > innerR) {
                    // Worked example: dist 0.7 gives a linear value of 1 - 0.3/0.6 = 0.5, and
                    // smoothstep keeps 0.5; dist 0.85 gives 0.25, and smoothstep lowers it to
                    // 0.15625.
                    fade = Math.max(0.0f, 1.0f - (dist - innerR) / (1.0f - innerR));
                    fade = fade * fade * (3.0f - 2.0f * fade); // smoothstep
                }

                // Pixels with a fade of 0.99 or more are left unwritten, which covers the whole
                // inner region.
                if (fade < 0.99f) {
                    int argb = image.method_61940(x, y);
                    // Colour is scaled along with alpha, and the int cast truncates, so a channel
                    // of 255 at fade 0.5 becomes 127.
                    int a = (int) (((argb >> 24) & 0xFF) * fade);
                    int r = (int) (((argb >> 16) & 0xFF) * fade);
                    int g = (int) (((argb >> 8) & 0xFF) * fade);
                    int b = (int) ((argb & 0xFF) * fade);
                    image.method_61941(x, y, (a << 24) | (r << 16) | (g << 8) | b);
                }
            }
        }
    }

    private static void buildQuadBuffer() {
        int vertexSize = class_290.field_1585.getVertexSize();

        // The allocator is sized for exactly four vertices of this format.
        try (class_9799 allocator = class_9799.method_72201(4 * vertexSize)) {
            class_287 builder = new class_287(
                    allocator, VertexFormat.class_5596.field_27382, class_290.field_1585);

            // Positions are written untransformed; at draw time the model-view stack supplies the
            // placement.
            Matrix4f identity = new Matrix4f();
            float size = 100.0f;
            float height = 100.0f;

            // Top face (sky)
            builder.method_22918(identity, -size, height, -size).method_22913(1.0f, 0.0f);
            builder.method_22918(identity, size, height, -size).method_22913(1.0f, 1.0f);
            builder.method_22918(identity, size, height, size).method_22913(0.0f, 1.0f);
            builder.method_22918(identity, -size, height, size).method_22913(0.0f, 0.0f);

            // The built vertex data is copied into a GPU vertex buffer before the try block closes
            // it.
            try (class_9801 builtBuffer = builder.method_60800()) {
                quadBuffer = RenderSystem.getDevice().createBuffer(
                        () -> "MelviRia camera sky quad",
                        GpuBuffer.USAGE_VERTEX,
                        builtBuffer.method_60818());
            }
        }
    }

    public static boolean shouldRender() {
        if (cameraTexture == null || !textureRegistered || quadBuffer == null) {
            return false;
        }

        // A texture can exist only after a frame has set this, so this check catches a timestamp
        // that cleanup has zeroed.
        if (lastFrameTimeMs == 0)
            return false;

        long elapsed = System.currentTimeMillis() - lastFrameTimeMs;
        // This cutoff matches the point where render's fade-out reaches zero opacity.
        return elapsed < (FADE_START_MS + FADE_DURATION_MS);
    }

    private static int renderCount = 0;

    public static void render(GpuBufferSlice fogBuffer) {
        if (cameraTexture == null || !textureRegistered || quadBuffer == null) {
            return;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - lastFrameTimeMs;
        // Peak opacity is 0.85, and both fades multiply it.
        float alpha = 0.85f;

        // Intro fade-in
        if (firstFrameTimeMs > 0) {
            long sinceStart = now - firstFrameTimeMs;
            if (sinceStart < FADE_IN_MS) {
                // 250 ms after the first frame, alpha is 0.85 * 0.25 = 0.2125.
                alpha *= (float) sinceStart / FADE_IN_MS;
            }
        }

        // Outro fade-out
        if (elapsed > FADE_START_MS) {
            // With elapsed 1250 ms, progress is 750/1500 = 0.5, so alpha is halved; past 2000 ms
            // it is clamped at 1 and alpha reaches 0.
            float fadeProgress = Math.min(1.0f,
                    (float) (elapsed - FADE_START_MS) / FADE_DURATION_MS);
            alpha *= (1.0f - fadeProgress);
        }

        // Nearly invisible frames are skipped before any GPU work is set up.
        if (alpha < 0.01f) {
            return;
        }

        // Get the GL texture view
        GpuTextureView textureView = cameraTexture.method_71659();
        if (textureView == null) {
            return;
        }

        renderCount++;
        // Logs calls 1 to 3 and then every 200th call.
        if (renderCount <= 3 || renderCount % 200 == 0) {
            LOGGER.info("[SkyboxRenderer] render() call #{}, alpha={}", renderCount, alpha);
        }

        RenderSystem.setShaderFog(fogBuffer);

        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        // Pushed here and popped after the pass ends, so the shared stack is returned to the state
        // the caller left it in.
        modelViewStack.pushMatrix();

        // The alpha reaches the shader through the colour argument of these per-draw uniforms.
        GpuBufferSlice uniforms = RenderSystem.getDynamicUniforms().method_71106(
                modelViewStack,
                new Vector4f(1.0f, 1.0f, 1.0f, alpha),    // alpha-based opacity
                new Vector3f(),               // No model offset
                new Matrix4f(),               // No texture matrix
                0.0F);

        GpuTextureView colorTarget = class_310.method_1551()
                .method_1522().method_71639();
        GpuTextureView depthTarget = class_310.method_1551()
                .method_1522().method_71640();

        GpuBuffer indexBuf = INDEX_BUFFER.method_68274(6);

        // The pass draws into the current framebuffer's colour and depth targets with both clears
        // left empty, so the quad is added over the existing frame.
        try (RenderPass renderPass = RenderSystem.getDevice()
                .createCommandEncoder()
                .createRenderPass(
                        () -> "MelviRia Camera Sky",
                        colorTarget, OptionalInt.empty(),
                        depthTarget, OptionalDouble.empty())) {
            renderPass.setPipeline(class_10799.field_56878);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("DynamicTransforms", uniforms);
            renderPass.bindSampler("Sampler0", textureView);
            renderPass.setVertexBuffer(0, quadBuffer);
            renderPass.setIndexBuffer(indexBuf, INDEX_BUFFER.method_31924());
            // Six indices are drawn from the shared index buffer over the quad's four vertices.
            renderPass.drawIndexed(0, 0, 6, 1);
        }

        modelViewStack.popMatrix();
    }

    public static void cleanup() {
        if (cameraTexture != null) {
            cameraTexture.close();
            cameraTexture = null;
        }
        if (textureRegistered) {
            class_310.method_1551().method_1531()
                    .method_4615(CAMERA_TEXTURE_ID);
            textureRegistered = false;
        }
        // The quad is freed too, so the next successful updateTexture rebuilds it.
        if (quadBuffer != null) {
            quadBuffer.close();
            quadBuffer = null;
        }
        // Zeroing both timestamps makes shouldRender return false and restarts the fade-in on the
        // next frame.
        firstFrameTimeMs = 0;
        lastFrameTimeMs = 0;
    }

    public static boolean hasTexture() {
        // Ignores timing, so this can be true while shouldRender is false because frames have
        // stopped.
        return cameraTexture != null && textureRegistered;
    }
}
