// Stand-in for Brigadier: a string argument, one unquoted word or a quoted string.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType STRING = new StringArgumentType();

    public static StringArgumentType string() { return STRING; }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word, boolean quoted) throws CommandSyntaxException {
        if (!quoted && !word.matches("[0-9A-Za-z_\\-.+]+")) throw new CommandSyntaxException("Invalid unquoted string: " + word);
        return word;
    }
}
