// Stand-in for Brigadier (not served by any registry here); not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    /** A single word. */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
