// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Identifier: a namespace and a path. */
public record class_2960(String namespace, String path) {
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
