// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.function.BiFunction;

/** Entity type: a name and a factory. */
public class class_1299<T extends class_1297> {
    public static final class_1299<class_3222> field_6097 = new class_1299<>("player", null);
    public static final class_1299<class_1614> field_6125 = new class_1299<>("silverfish", class_1614::new);
    public static final class_1299<class_1309> field_6093 = new class_1299<>("pig", class_1309::new);

    private final String name;
    private final BiFunction<class_1299<T>, class_3218, T> factory;

    private class_1299(String name, BiFunction<class_1299<T>, class_3218, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    /** A new entity of this type in the world, not yet spawned. */
    public T method_5883(class_3218 world, class_3730 reason) {
        return factory.apply(this, world);
    }

    @Override
    public String toString() {
        return name;
    }
}
