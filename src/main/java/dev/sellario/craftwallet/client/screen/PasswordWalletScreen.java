/*
 * Asks for the wallet password and hands it to LocalWallet before returning to the screen that
 * needed it. Proceed and the confirmation key call login(), which stores the UTF-8 bytes of a
 * non-empty password. It then re-runs init on a WalletScreen target and switches to lastScreen.
 * Cancel goes to fallback when one was given, otherwise to lastScreen. TransferScreen opens it
 * with itself as lastScreen and its own previous screen as fallback.
 */
package dev.sellario.craftwallet.client.screen;

import dev.sellario.craftwallet.client.security.LocalWallet;

import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class PasswordWalletScreen extends Screen {
    public static final Component TITLE = Component.translatable("screen.craftwallet.password.title");

    /**
     * Screen shown after a successful login, and on cancel when no fallback is set.
     */
    protected final Screen lastScreen;

    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);

    /**
     * Optional cancel target; stays null with the one-argument constructor.
     */
    protected @Nullable Screen fallback;

    private @Nullable EditBox passwordInput;

    public PasswordWalletScreen(Screen screen) {
        super(TITLE);
        lastScreen = screen;
    }

    public PasswordWalletScreen(Screen screen, @Nullable Screen fallback) {
        this(screen);
        this.fallback = fallback;
    }

    @Override
    protected void init() {
        super.init();
        layout.addTitleHeader(title, font);
        layout.addToContents(createPasswordInput());
        var horizontalLayout = LinearLayout.horizontal().spacing(10);
        horizontalLayout.addChild(
                Button
                        .builder(CommonComponents.GUI_CANCEL, button -> cancel())
                        .width(150)
                        .build()
        );

        horizontalLayout.addChild(
                Button
                        .builder(
                                CommonComponents.GUI_PROCEED,
                                button -> login()
                        )
                        .width(150)
                        .build()
        );

        layout.addToFooter(horizontalLayout);

        layout.visitWidgets(this::addRenderableWidget);

        layout.arrangeElements();

        // Focuses the password box so typing starts there without a click.
        setFocused(passwordInput);
    }

    @Override
    protected void repositionElements() {
        layout.arrangeElements();
    }

    @Override
    public boolean mouseClicked(@NonNull MouseButtonEvent mouseButtonEvent, boolean isDoubleClick) {
        // Same focus rule as on the create screen: every click ends with focus back on the
        // password box and is reported handled.
        super.mouseClicked(mouseButtonEvent, isDoubleClick);
        setFocused(passwordInput);
        return true;
    }

    private LinearLayout createPasswordInput() {
        var verticalLayout = LinearLayout.vertical().spacing(10);
        var stringWidget = new StringWidget(Component.translatable("screen.craftwallet.password.input-password"), font);
        verticalLayout.addChild(stringWidget, verticalLayout.defaultCellSetting().alignHorizontallyCenter());

        passwordInput = new EditBox(font, 0, 0, 150, 20, null, Component.empty());
        passwordInput.setEditable(true);
        verticalLayout.addChild(passwordInput);
        return verticalLayout;
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // Enter-type keys log in; other keys reach the focused box through the default handling.
        if (keyEvent.isConfirmation()) {
            login();
            return true;
        }
        return super.keyPressed(keyEvent);
    }

    /**
     * Leaves without storing anything; fallback lets a caller skip back past a screen that cannot
     * work without the secret.
     */
    private void cancel() {
        if (fallback != null) {
            minecraft.setScreen(fallback);
        } else {
            minecraft.setScreen(lastScreen);
        }
    }

    private void login() {
        // Null only before init; an empty password is also ignored and the screen stays open.
        if (passwordInput == null) return;

        try {
            if (passwordInput.getValue().isEmpty()) return;

            LocalWallet.storeSecret(passwordInput.getValue().getBytes(StandardCharsets.UTF_8));

            // A WalletScreen target has init() run directly before it is shown again.
            if (lastScreen instanceof WalletScreen walletScreen) {
                walletScreen.init();
            }

            minecraft.setScreen(lastScreen);
        } catch (Exception ignored) {
            // Any exception during storing calls LocalWallet.wipe and keeps this screen open.
            LocalWallet.wipe();
        }
    }
}
