// Stand-in for Brigadier: holds the command tree and runs input against it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = ArgumentBuilder.literal("");

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (Word word : split(input)) {
            ArgumentBuilder<S> literal = word.quoted ? null : node.getChildren().get(word.text);
            if (literal != null && literal.getType() == null) {
                node = literal;
                continue;
            }
            // Only the first typed child is tried for a word. Brigadier instead tries each
            // argument child that can parse it.
            ArgumentBuilder<S> argument = node.getChildren().values().stream().filter(c -> c.getType() != null).findFirst()
                .orElseThrow(() -> new CommandSyntaxException("Unknown or incomplete command at '" + word.text + "'"));
            arguments.put(argument.getName(), argument.getType().parse(word.text, word.quoted));
            node = argument;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private record Word(String text, boolean quoted) {}

    private static List<Word> split(String input) throws CommandSyntaxException {
        List<Word> words = new ArrayList<>();
        int i = 0;
        while (i < input.length()) {
            if (input.charAt(i) == ' ') {
                i++;
            } else if (input.charAt(i) == '"') {
                StringBuilder text = new StringBuilder();
                for (i++; ; i++) {
                    if (i >= input.length()) throw new CommandSyntaxException("Unclosed quoted string");
                    char c = input.charAt(i);
                    if (c == '"') break;
                    // Any character after a backslash is kept. Brigadier accepts only a quote or a
                    // backslash there and throws otherwise.
                    if (c == '\\' && i + 1 < input.length()) c = input.charAt(++i);
                    text.append(c);
                }
                words.add(new Word(text.toString(), true));
                i++;
            } else {
                int end = input.indexOf(' ', i);
                end = end < 0 ? input.length() : end;
                words.add(new Word(input.substring(i, end), false));
                i = end;
            }
        }
        return words;
    }
}
