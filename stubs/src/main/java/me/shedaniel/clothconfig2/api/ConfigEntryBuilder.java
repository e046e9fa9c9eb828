// Stand-in for Cloth Config's ConfigEntryBuilder: builds text-field entries.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    public StringFieldBuilder startStrField(Component label, String value) {
        return new StringFieldBuilder(label, value);
    }

    public static class StringFieldBuilder {
        private final Component label;
        private final String value;
        private String defaultValue = "";
        private Consumer<String> saveConsumer = _ -> {};

        StringFieldBuilder(Component label, String value) {
            this.label = label;
            this.value = value;
        }

        public StringFieldBuilder setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public StringFieldBuilder setSaveConsumer(Consumer<String> saveConsumer) {
            this.saveConsumer = saveConsumer;
            return this;
        }

        /**
         * Yields a plain record rather than Cloth Config's list-entry widget.
         */
        public StringEntry build() {
            return new StringEntry(label, value, defaultValue, saveConsumer);
        }
    }

    public record StringEntry(Component label, String value, String defaultValue, Consumer<String> saveConsumer) {
    }
}
