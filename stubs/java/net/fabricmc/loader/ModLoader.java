// Stand-in for Fabric Loader; not the real loader.
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/** Reads each fabric.mod.json on the class path and calls its entrypoints, main then client. */
public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {
    }

    /** Loads the mods once per process; later calls do nothing. */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = ModLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (InputStreamReader in = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
            for (JsonObject mod : mods) {
                for (String name : entrypoints(mod, "main")) ((ModInitializer) create(name)).onInitialize();
            }
            for (JsonObject mod : mods) {
                for (String name : entrypoints(mod, "client")) ((ClientModInitializer) create(name)).onInitializeClient();
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> names = new ArrayList<>();
        if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(kind)) {
            // Reads every entry as a plain class name; Fabric Loader also accepts objects with an
            // adapter and value, and Class::member references.
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) names.add(e.getAsString());
        }
        return names;
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, ModLoader.class.getClassLoader()).getConstructor().newInstance();
    }
}
