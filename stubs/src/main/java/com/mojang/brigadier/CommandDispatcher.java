// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs lines, and gathers suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    /** A way the words read so far can be matched: the node reached and the arguments parsed on the way. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> args) {}

    /** Adds a top-level command; registering the same name again merges into the existing node. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<Parse<S>> parses = new ArrayList<>();
        CommandSyntaxException error = walk(root, source, new StringReader(input), new LinkedHashMap<>(), parses);
        if (parses.isEmpty()) throw error;
        Parse<S> parse = parses.stream().filter(p -> p.node().getCommand() != null).findFirst()
            .orElseThrow(() -> CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create());
        return parse.node().getCommand().run(new CommandContext<>(source, parse.args()));
    }

    /** Suggestions for the last (partly typed) word, from every node the earlier words lead to. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        List<Parse<S>> parses = new ArrayList<>();
        walk(root, source, new StringReader(input.substring(0, Math.max(0, start - 1))), new LinkedHashMap<>(), parses);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (Parse<S> parse : parses) {
            for (CommandNode<S> child : parse.node().getChildren()) {
                if (!child.canUse(source)) continue;
                futures.add(child.listSuggestions(new CommandContext<>(source, parse.args()), new SuggestionsBuilder(input, start)));
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
            .thenApply(done -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
    }

    /**
     * Matches the rest of the line below {@code node} through the nodes {@code source} can use, adding every complete match to {@code out}.
     * Returns the error to report if nothing matched (null when this branch matched).
     */
    private CommandSyntaxException walk(CommandNode<S> node, S source, StringReader in, Map<String, Object> args, List<Parse<S>> out) {
        if (!in.canRead()) {
            out.add(new Parse<>(node, args));
            return null;
        }
        if (node != root) in.skip(); // the single space after the previous word
        if (!in.canRead() || in.peek() == ' ') return noMatch(node, null);
        int start = in.getCursor();
        CommandSyntaxException own = null, deeper = null;
        List<CommandNode<S>> children = node.getChildren().stream().filter(child -> child.canUse(source))
            .sorted(Comparator.comparing(child -> !child.isLiteral())).toList();
        for (CommandNode<S> child : children) {
            in.setCursor(start);
            Map<String, Object> next = new LinkedHashMap<>(args);
            try {
                child.parse(in, next);
            } catch (CommandSyntaxException e) {
                if (own == null) own = e;
                continue;
            }
            CommandSyntaxException e = walk(child, source, in, next, out);
            if (deeper == null) deeper = e;
        }
        return deeper != null ? deeper : noMatch(node, own);
    }

    private CommandSyntaxException noMatch(CommandNode<S> node, CommandSyntaxException own) {
        if (node == root) return CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
        return own != null ? own : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
    }
}
