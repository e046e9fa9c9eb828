// Stand-in for Brigadier's Suggestions: the completions offered for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    /** All suggestions of the given sets, in order, without repeats. */
    public static Suggestions merge(Collection<Suggestions> all) {
        Set<Suggestion> merged = new LinkedHashSet<>();
        for (Suggestions suggestions : all) merged.addAll(suggestions.list);
        return new Suggestions(List.copyOf(merged));
    }

    public List<Suggestion> getList() { return list; }
}
