// Stand-in for Minecraft's CycleButton: each press moves to the next value.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value, Function<T, Component> stringifier) {
        super(x, y, width, height, name);
        this.values = values;
        this.value = value;
        this.stringifier = stringifier;
    }

    public T getValue() {
        return value;
    }

    public Component getValueText() {
        return stringifier.apply(value);
    }

    @Override
    public void onPress() {
        // Always steps forward, fires no change callback and keeps the message, unlike Minecraft,
        // which steps back with Shift held and notifies its listener.
        value = values.get((values.indexOf(value) + 1) % values.size());
    }

    public static <T> Builder<T> builder(Function<T, Component> stringifier, T initialValue) {
        return new Builder<>(stringifier, initialValue);
    }

    public static class Builder<T> {
        private final Function<T, Component> stringifier;
        private final T initialValue;
        private List<T> values = List.of();

        Builder(Function<T, Component> stringifier, T initialValue) {
            this.stringifier = stringifier;
            this.initialValue = initialValue;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = new ArrayList<>(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name) {
            return new CycleButton<>(x, y, width, height, name, values, initialValue, stringifier);
        }
    }
}
