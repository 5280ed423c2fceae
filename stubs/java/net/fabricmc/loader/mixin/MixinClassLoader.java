// Stand-in for the part of Fabric Loader that applies mixins while classes load; not the real loader.
package net.fabricmc.loader.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The system class loader (-Djava.system.class.loader=...): loads application classes itself,
 * child-first, and passes their bytes through the Mixin transformer. The JDK, Mixin, ASM and this
 * package come from the parent.
 */
public class MixinClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.",
        "org.spongepowered.", "org.objectweb.asm.", "net.fabricmc.loader.mixin."
    };

    private static volatile IMixinTransformer transformer;
    private static boolean bootstrapping;

    private static ClassLoader classPath;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        classPath = parent;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = readClass(name);
                if (bytes == null) return super.loadClass(name, resolve);
                bootstrap();
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The untransformed bytes of a class on the class path, or null. */
    static byte[] readClass(String name) {
        try (InputStream in = classPath.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs once, on the first application class: starts Mixin, adds the mixin configs that the
     * mods' fabric.mod.json name, and moves the environment to the DEFAULT phase.
     */
    private static synchronized void bootstrap() {
        if (transformer != null || bootstrapping) return;
        bootstrapping = true;
        try {
            MixinBootstrap.init();
            Enumeration<URL> mods = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (InputStreamReader in = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                    if (!mod.has("mixins")) continue;
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.isJsonObject()
                                ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                    }
                }
            }
            // One process holds the client and the integrated server.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = StandInMixinService.transformerFactory().createTransformer();
        } catch (Exception e) {
            throw new IllegalStateException("Mixin bootstrap failed", e);
        } finally {
            bootstrapping = false;
        }
    }
}
