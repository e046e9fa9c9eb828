// Stand-in for Cloth Config's ConfigBuilder: a screen with a text field per entry; Save & Quit hands each value to its entry, then runs the saving runnable.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private Component title = Component.empty();
    private Screen parent;
    private Runnable savingRunnable = () -> {};

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        return categories.computeIfAbsent(name.getString(), _ -> new ConfigCategory(name));
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    public Screen build() {
        return new Screen(title) {
            @Override
            protected void init() {
                Map<EditBox, ConfigEntryBuilder.StringEntry> fields = new LinkedHashMap<>();
                addRenderableWidget(new StringWidget(title, font));
                for (ConfigCategory category : categories.values()) {
                    addRenderableWidget(new StringWidget(category.name, font));
                    // An entry's defaultValue is never read on this screen, so there is no reset
                    // to default as Cloth Config offers.
                    for (ConfigEntryBuilder.StringEntry entry : category.entries) {
                        addRenderableWidget(new StringWidget(entry.label(), font));
                        EditBox box = addRenderableWidget(new EditBox(font, 0, 0, 200, 20, entry.label()));
                        box.setMaxLength(Integer.MAX_VALUE);
                        box.setValue(entry.value());
                        fields.put(box, entry);
                    }
                }
                addRenderableWidget(Button.builder(Component.literal("Cancel"), _ -> onClose()).build());
                addRenderableWidget(Button.builder(Component.literal("Save & Quit"), _ -> {
                    fields.forEach((box, entry) -> entry.saveConsumer().accept(box.getValue()));
                    savingRunnable.run();
                    onClose();
                }).build());
            }

            @Override
            public void onClose() {
                minecraft.setScreen(parent);
            }
        };
    }
}
