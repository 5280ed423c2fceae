// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** HUD draw context: paints fills and text into the framebuffer's image. */
public class class_332 {
    private final class_1011 image;
    /** The strings drawn, in order. */
    public final List<String> texts = new ArrayList<>();
    /** The fills drawn, in order, as x1, y1, x2, y2, colour. */
    public final List<int[]> fills = new ArrayList<>();

    public class_332(class_276 framebuffer) {
        this.image = framebuffer.image();
    }

    public int method_51421() { return image.method_4307(); }
    public int method_51443() { return image.method_4323(); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
        for (int y = Math.max(0, y1); y < Math.min(y2, method_51443()); y++) {
            for (int x = Math.max(0, x1); x < Math.min(x2, method_51421()); x++) image.blend(x, y, color);
        }
    }

    /** Each character is drawn as a 5 x 7 block in the colour. */
    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        int cx = x;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (!Character.isWhitespace(text.codePointAt(i))) {
                for (int gy = 0; gy < 7; gy++) for (int gx = 0; gx < 5; gx++) image.blend(cx + gx, y + gy, color);
            }
            cx += class_327.ADVANCE;
        }
    }
}
