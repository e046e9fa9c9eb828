// Stand-in for Brigadier's CommandNode: one node of the command tree, either a literal word (no type) or a typed argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestionsProvider;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    /** {@code type == null} makes a literal node matching the word {@code name}; a source that fails {@code requirement} can't use it. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestionsProvider) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestionsProvider = suggestionsProvider;
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public boolean isLiteral() { return type == null; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return Collections.unmodifiableCollection(children.values()); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds a child; a child of the same name and kind is merged (its command and children carried over). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null || existing.isLiteral() != node.isLiteral()) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> child : node.children.values()) existing.addChild(child);
    }

    /** Reads this node's word at the cursor, storing an argument's value under its name; throws if it does not match. */
    public void parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (isLiteral()) {
            if (reader.readUnquotedString().equals(name)) return;
        } else {
            Object value = type.parse(reader);
            if (!reader.canRead() || reader.peek() == ' ') {
                args.put(name, value);
                return;
            }
        }
        reader.setCursor(start);
        throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
    }

    /** A literal suggests its name if it starts with the typed part; an argument asks its provider (none or failing: nothing). */
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (isLiteral()) {
            return name.startsWith(builder.getRemaining()) ? builder.suggest(name).buildFuture() : Suggestions.empty();
        }
        if (suggestionsProvider == null) return Suggestions.empty();
        try {
            return suggestionsProvider.getSuggestions(context, builder).exceptionally(failure -> new Suggestions(List.of()));
        } catch (CommandSyntaxException | RuntimeException e) {
            return Suggestions.empty();
        }
    }
}
