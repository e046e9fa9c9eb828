/*
 * Hooks the title screen's init twice. At the start of the first init with no secret held, it
 * switches to a password screen if a vault exists, or to a create-wallet screen if not. After a
 * specific widget is added, it places a wallet button beside that widget's row. Each new screen
 * gets the title screen as its parent. The static flag is shared by all title screen instances, so
 * the redirect is tried once per run.
 */
package dev.sellario.craftwallet.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.sellario.craftwallet.client.screen.CreateWalletScreen;
import dev.sellario.craftwallet.client.screen.PasswordWalletScreen;
import dev.sellario.craftwallet.client.screen.WalletScreen;
import dev.sellario.craftwallet.client.security.LocalWallet;

import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin extends Screen {

    // The wallet prompt is only shown on the first title screen init
    @Unique
    private static boolean craftwallet$tryOnce = false;

    protected TitleScreenMixin(Component component) {
        super(component);
    }

    /**
     * Runs just after the fifth addRenderableWidget call, since ordinal 4 counts from zero.
     * buttonY is the fourth int local and lines the button up with that row.
     */
    @Inject(
            method = "init()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/TitleScreen;addRenderableWidget(Lnet/minecraft/client/gui/components/events/GuiEventListener;)Lnet/minecraft/client/gui/components/events/GuiEventListener;",
                    shift = At.Shift.AFTER,
                    ordinal = 4
            )
    )
    private void injectButton(CallbackInfo ci, @Local(ordinal = 3) int buttonY) {
        final SpriteIconButton walletButton = addRenderableWidget(SpriteIconButton
                .builder(Component.translatable("screen.craftwallet.wallet.title"), _ -> minecraft.setScreen(new WalletScreen(this)), true)
                .size(20, 20)
                .sprite(Identifier.fromNamespaceAndPath("craftwallet", "icon/wallet"), 16, 16)
                .build()
        );
        // The x position is the centre plus 128 (104 plus 24), so a width of 854 puts the button
        // at x 555.
        walletButton.setPosition(width / 2 + 104 + 24, buttonY);
    }

    @Inject(
            method = "init()V",
            at = @At("HEAD")
    )
    private void injectCreateWallet(CallbackInfo ci) {
        if (LocalWallet.getSecret().isEmpty() && !craftwallet$tryOnce) {
            // The flag is set before the screen switch, so when the title screen runs init again
            // on return, this branch is skipped even if no secret is held.
            craftwallet$tryOnce = true;
            if (LocalWallet.exists()) minecraft.setScreen(new PasswordWalletScreen(this));
            else minecraft.setScreen(new CreateWalletScreen(this));
        }
    }

}
