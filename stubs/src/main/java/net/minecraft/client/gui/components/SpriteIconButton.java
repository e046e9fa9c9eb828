// Stand-in for Minecraft's SpriteIconButton: a button that shows a sprite.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SpriteIconButton extends Button {
    public final Identifier sprite;

    protected SpriteIconButton(int width, int height, Component message, OnPress onPress, Identifier sprite) {
        super(0, 0, width, height, message, onPress);
        this.sprite = sprite;
    }

    /**
     * iconOnly is ignored here; in Minecraft it picks an icon-only button.
     */
    public static Builder builder(Component message, OnPress onPress, boolean iconOnly) {
        return new Builder(message, onPress);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int width = 150, height = 20;
        private Identifier sprite;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The sprite size is dropped; Minecraft keeps it.
         */
        public Builder sprite(Identifier sprite, int spriteWidth, int spriteHeight) {
            this.sprite = sprite;
            return this;
        }

        public SpriteIconButton build() {
            return new SpriteIconButton(width, height, message, onPress, sprite);
        }
    }
}
