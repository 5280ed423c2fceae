// Stand-in for Brigadier (not served by any registry here); not the real library.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** The value of one word, or null when the word is not of this type. */
    T parse(String word);
}
