// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** An ARGB image in memory. */
public class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int method_4307() { return width; }
    public int method_4323() { return height; }
    public int method_61940(int x, int y) { return pixels[y * width + x]; }
    public void method_61941(int x, int y, int argb) { pixels[y * width + x] = argb; }

    /** Paints colour over the pixel, weighted by the colour's alpha. */
    public void blend(int x, int y, int argb) {
        if (x < 0 || y < 0 || x >= width || y >= height) return;
        int a = argb >>> 24;
        int dst = pixels[y * width + x];
        int r = mix(argb >> 16, dst >> 16, a), g = mix(argb >> 8, dst >> 8, a), b = mix(argb, dst, a);
        pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int mix(int src, int dst, int alpha) {
        return ((src & 0xFF) * alpha + (dst & 0xFF) * (255 - alpha)) / 255;
    }

    public void fill(int argb) {
        java.util.Arrays.fill(pixels, argb);
    }

    @Override
    public void close() {
        pixels = new int[width * height];
    }
}
