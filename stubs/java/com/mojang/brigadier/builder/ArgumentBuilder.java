// Stand-in for Brigadier (not served by any registry here); not the real library.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

/** One node of the command tree: a literal word or a typed argument. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = s -> true;
    private Command<S> command;

    protected ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        children.add(argument);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** The parsed value of a word, or null when the word does not fit this node. */
    public Object match(String word) {
        if (type == null) return name.equals(word) ? word : null;
        return type.parse(word);
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public List<ArgumentBuilder<S, ?>> getChildren() { return children; }
    public Predicate<S> getRequirement() { return requirement; }
    public Command<S> getCommand() { return command; }
}
