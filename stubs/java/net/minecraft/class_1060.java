// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registered textures by id. */
public class class_1060 {
    private final Map<class_2960, class_1043> textures = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        class_1043 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void method_4615(class_2960 id) {
        class_1043 old = textures.remove(id);
        if (old != null) old.close();
    }

    public class_1043 getTexture(class_2960 id) {
        return textures.get(id);
    }
}
