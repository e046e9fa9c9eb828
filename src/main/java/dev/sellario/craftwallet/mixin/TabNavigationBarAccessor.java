/*
 * Gives other code read access to TabNavigationBar's layout field through a getter that Mixin
 * generates, and @Mutable removes that field's final modifier.
 */
package dev.sellario.craftwallet.mixin;

import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.layouts.LinearLayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TabNavigationBar.class)
public interface TabNavigationBarAccessor {

    @Accessor("layout")
    @Mutable
    LinearLayout layout();

}
