// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** Screenshot recorder: saves the framebuffer as a PNG under screenshots/. */
public final class class_318 {
    private class_318() {
    }

    public static void method_1659(File gameDirectory, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        class_1011 image = framebuffer.image();
        BufferedImage out = new BufferedImage(image.method_4307(), image.method_4323(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.method_4323(); y++) {
            for (int x = 0; x < image.method_4307(); x++) out.setRGB(x, y, image.method_61940(x, y));
        }
        File dir = new File(gameDirectory, "screenshots");
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(dir, stamp + ".png");
        for (int i = 1; file.exists(); i++) file = new File(dir, stamp + "_" + i + ".png");
        // Saves on the calling thread with a plain-text reply, where the game saves on a worker
        // thread and replies with translatable, clickable text.
        try {
            dir.mkdirs();
            ImageIO.write(out, "png", file);
            messageReceiver.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            messageReceiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
