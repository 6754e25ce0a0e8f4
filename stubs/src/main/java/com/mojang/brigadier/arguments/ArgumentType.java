// Stand-in for Brigadier: parses one argument word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word, boolean quoted) throws CommandSyntaxException;
}
