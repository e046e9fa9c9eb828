/*
 * Adds a wallet button to the pause screen once its own init has finished, but only while
 * LocalWallet holds a secret. Pressing the button opens WalletScreen with the pause screen as its
 * parent.
 */
package dev.sellario.craftwallet.mixin;

import dev.sellario.craftwallet.client.screen.WalletScreen;
import dev.sellario.craftwallet.client.security.LocalWallet;

import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public class PauseScreenMixin extends Screen {

    protected PauseScreenMixin(Component component) {
        super(component);
    }

    @Inject(
            method = "init()V",
            at = @At("TAIL")
    )
    private void injectButton(CallbackInfo ci) {
        // getSecret is empty both when nothing is stored and when the caller check fails, and in
        // either case no button is added.
        if (LocalWallet.getSecret().isPresent()) {
            final SpriteIconButton walletButton = addRenderableWidget(SpriteIconButton
                    .builder(Component.translatable("screen.craftwallet.wallet.title"), _ -> minecraft.setScreen(new WalletScreen(this)), true)
                    .size(20, 20)
                    .sprite(Identifier.fromNamespaceAndPath("craftwallet", "icon/wallet"), 16, 16)
                    .build()
            );
            // Puts the 20 by 20 button in the bottom-left corner, at x 0 and y height minus 20.
            walletButton.setPosition(0, height - 20);
        }
    }

}
