// Stand-in for Brigadier (not served by any registry here); not the real library.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The command tree: runs a command line, word by word, for a source. */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * A line that matches no command, or stops before an executes, is an error. A node whose
     * requires fails is hidden from the source.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                Object value = child.match(word);
                if (value != null) {
                    if (child.getType() != null) arguments.put(child.getName(), value);
                    next = child;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            children = node.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
