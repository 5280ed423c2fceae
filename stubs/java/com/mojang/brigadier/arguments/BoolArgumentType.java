// Stand-in for Brigadier (not served by any registry here); not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(String word) {
        return switch (word) {
            case "true" -> Boolean.TRUE;
            case "false" -> Boolean.FALSE;
            // Other words give null here, where Brigadier reports a syntax error.
            default -> null;
        };
    }
}
