// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Text: a literal string with formatting and appended siblings. */
public class class_2561 {
    private final String literal;
    private final Set<class_124> formatting = EnumSet.noneOf(class_124.class);
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String literal) {
        this.literal = literal;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal);
    }

    public class_2561 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    public class_2561 method_27695(class_124... formats) {
        for (class_124 format : formats) formatting.add(format);
        return this;
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public Set<class_124> getFormatting() {
        return formatting;
    }

    /** The plain string of this text and its siblings. */
    public String getString() {
        StringBuilder sb = new StringBuilder(literal);
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
